// Stand-in for ru.cdc.optimum.auth.AuthenticationResult of the sync platform: the code of an
// authentication and the error text shown to the user, filled by the platform.
package ru.cdc.optimum.auth;

public class AuthenticationResult {

    public enum Code {
        SUCCESS,
        INVALID_CREDENTIALS,
        ERROR
    }

    /** Error text for the user; message() gives it. */
    public static class UserError {
        private String message;

        public String message() {
            return message;
        }
    }

    private Code code;
    private UserError userError;

    public Code getCode() {
        return code;
    }

    /** null when there is no error text. */
    public UserError getUserError() {
        return userError;
    }
}
