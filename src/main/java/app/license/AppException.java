package app.license;

public final class AppException extends Exception {
    public AppException(String message) {
        super(message);
    }

    /** The int is an unused defaults mask. */
    public AppException(String message, int mask) {
        super(message);
    }
}
