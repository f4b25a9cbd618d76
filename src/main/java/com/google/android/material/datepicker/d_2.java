package com.google.android.material.datepicker;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

/** The app's own null checks and small helpers (not the Material library). */
public final class d_2 {
    private d_2() {
    }

    /** A parameter that must not be null. */
    public static void h(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    /** An expression's value that must not be null. */
    public static void g(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void e(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static boolean b(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static void M(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }

    /** Reads the whole text of the reader. */
    public static String E(Reader reader) throws IOException {
        StringWriter writer = new StringWriter();
        char[] buffer = new char[8192];
        for (int count = reader.read(buffer); count >= 0; count = reader.read(buffer)) {
            writer.write(buffer, 0, count);
        }
        return writer.toString();
    }
}
