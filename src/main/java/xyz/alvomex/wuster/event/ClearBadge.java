/*
 * Empty serializable class whose type alone carries its meaning when used as an event.
 */
package xyz.alvomex.wuster.event;

import java.io.Serializable;

public class ClearBadge implements Serializable {

}
