/*
 * Specialises DataChange for Team values, passing type and data to the parent.
 */
package xyz.alvomex.wuster.event;

import xyz.alvomex.wuster.bean.Team;

public class TeamItemChange extends DataChange<Team> {

    public TeamItemChange(int type, Team data) {
        super(type, data);
    }
}
