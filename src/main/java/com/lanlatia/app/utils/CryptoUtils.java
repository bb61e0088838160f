/*
 * Decodes standard Base64 text and reads the resulting bytes as UTF-8.
 */
package com.lanlatia.app.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class CryptoUtils {

    public static String Base64Decode(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
