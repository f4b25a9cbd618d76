package com.lovable.wrapper;

import app.license.AppException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The licence server's address and key are hidden strings; this source holds neither their values nor a decoder,
 * so decryptString decodes nothing and every licence check is refused before any network call.
 */
public final class SecurityHelper {
    public static final SecurityHelper INSTANCE = new SecurityHelper();

    private SecurityHelper() {
    }

    public static String decryptString(String value) throws AppException {
        throw new AppException("The licence server's hidden address and key cannot be decoded by this build.");
    }

    /** Opens the URL's connection; the certificate pins are hidden values this source lacks. */
    public static HttpURLConnection openPinnedConnection(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
