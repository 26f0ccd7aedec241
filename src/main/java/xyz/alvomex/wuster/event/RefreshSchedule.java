/*
 * Carries a version string in a public field alongside a schedule refresh.
 */
package xyz.alvomex.wuster.event;

public class RefreshSchedule {

    public String version;

    public RefreshSchedule(String version) {
        this.version = version;
    }
}
