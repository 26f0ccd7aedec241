/*
 * Is immutable: the user name is fixed when the event is built and is read with getUser.
 */
package xyz.alvomex.wuster.event;

/**
 * Posted when a community account has been registered, so that the login form can take the new
 * user name.
 */
public class RegEvent {

    private final String user;
    private final String password;

    public RegEvent(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return user;
    }
}
