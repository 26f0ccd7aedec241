/*
 * Carries an area number and a name as one mutable event object.
 */
package xyz.alvomex.wuster.event;

public class AreaChange {

    public int area;

    public String name;

    public AreaChange(int area, String name) {
        this.area = area;
        this.name = name;
    }

}
