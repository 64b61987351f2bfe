package com.zennora.open.sec;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The encoding of the config text kept in shared preferences.
 */
final class StringCodec {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    static String encode(String text) {
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    static String decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), UTF_8);
    }
}
