/*
 * Read-only holder filled by deserialization; a reply with no "errors" object leaves getErrors
 * null, and message or password may each be null inside it.
 */
package in.ac.mimetia.service.response;

/**
 * An error reply: status 0 and the "errors" object.
 */
public class ErrorResponse {
    private Errors errors;

    public Errors getErrors() {
        return errors;
    }

    public static class Errors {
        private String message;
        private String password;

        public String getMessage() {
            return message;
        }

        public String getPassword() {
            return password;
        }
    }
}
