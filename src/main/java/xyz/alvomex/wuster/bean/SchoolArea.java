/*
 * Holds a campus name that is fixed at construction and only read afterwards.
 */
package xyz.alvomex.wuster.bean;

/**
 * A campus of the school, as the campus pickers list it.
 */
public class SchoolArea {

    private final String name;

    public SchoolArea(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
