package io;

import java.io.Closeable;

public final class SecurityFileUtilsKt {
    private SecurityFileUtilsKt() {
    }

    /** Closes the resource; a failure on close is added to the given error, or thrown when there is none. */
    public static void closeResource(Closeable resource, Throwable error) throws java.io.IOException {
        if (resource == null) {
            return;
        }
        if (error == null) {
            resource.close();
            return;
        }
        try {
            resource.close();
        } catch (Throwable closeError) {
            error.addSuppressed(closeError);
        }
    }
}
