/*
 * Holds one status code, readable only through getStatus once constructed.
 */
package xyz.alvomex.wuster.event;

public class PasswordChange {
    private int status;

    public PasswordChange(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
