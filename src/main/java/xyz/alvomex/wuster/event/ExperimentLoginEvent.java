/*
 * Empty class whose type alone carries its meaning as an event.
 */
package xyz.alvomex.wuster.event;

public class ExperimentLoginEvent {

}
