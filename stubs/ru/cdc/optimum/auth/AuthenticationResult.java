// Stand-in for ru.cdc.optimum.auth.AuthenticationResult of the sync platform: the code of an
// authentication and the error text shown to the user.
package ru.cdc.optimum.auth;

public class AuthenticationResult {

    public enum Code {
        SUCCESS,
        INVALID_CREDENTIALS,
        ERROR
    }

    /** Error text for the user; message() gives it. */
    public static class UserError {
        private final String message;

        public UserError(String message) {
            this.message = message;
        }

        public String message() {
            return message;
        }
    }

    private final Code code;
    private final UserError userError;

    public AuthenticationResult(Code code, String userError) {
        this.code = code;
        this.userError = userError == null ? null : new UserError(userError);
    }

    public Code getCode() {
        return code;
    }

    /** null when there is no error text. */
    public UserError getUserError() {
        return userError;
    }
}
