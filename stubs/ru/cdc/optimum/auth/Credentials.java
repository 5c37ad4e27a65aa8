// Stand-in for ru.cdc.optimum.auth.Credentials of the sync platform: login and password (or
// session token) handed to Synchronization.setCredentials.
package ru.cdc.optimum.auth;

public class Credentials {

    private final String login;
    private final String password;

    public Credentials(String login, String password) {
        this.login = login;
        this.password = password;
    }
}
