/*
 * Reports whether an update check found a newer version; AboutFragment reads this flag to decide
 * on a toast.
 */
package xyz.alvomex.wuster.event;

public class CheckUpdate {

    public boolean haveNewVersion;

    public CheckUpdate(boolean haveNewVersion) {
        this.haveNewVersion = haveNewVersion;
    }
}
