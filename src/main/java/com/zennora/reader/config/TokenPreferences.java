/*
 * Reads and writes a token and a UUID as strings in the private "token_preference"
 * SharedPreferences file. Each getter returns "" when nothing has been saved.
 */
package com.zennora.reader.config;

import android.content.Context;

public class TokenPreferences {
    public static String getToken(Context context) {
        return context.getSharedPreferences("token_preference", Context.MODE_PRIVATE).getString("key_token_config", "");
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk asynchronously, so a
     * following getToken sees the new value.
     */
    public static void saveToken(Context context, String token) {
        context.getSharedPreferences("token_preference", Context.MODE_PRIVATE).edit().putString("key_token_config", token).apply();
    }

    public static String getUuid(Context context) {
        return context.getSharedPreferences("token_preference", Context.MODE_PRIVATE).getString("key_uuid_config", "");
    }

    public static void saveUuid(Context context, String uuid) {
        context.getSharedPreferences("token_preference", Context.MODE_PRIVATE).edit().putString("key_uuid_config", uuid).apply();
    }
}
