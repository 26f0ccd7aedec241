/*
 * Carries an array of Vacation entries in a public field, stored by reference.
 */
package xyz.alvomex.wuster.event;

import xyz.alvomex.wuster.entity.Vacation;

/**
 * 放假时间表更新了
 */
public class VacationEvent {
    public Vacation[] vacations;//放假时间表

    public VacationEvent(Vacation[] vacations) {
        this.vacations = vacations;
    }
}
