/*
 * Stores the settings and counters for a favorite bubble, button and red dot in a named preference
 * group. saveFavoriteConfig copies a server config into an editor that the caller supplies and
 * commits. The getters read keys back through getPrefValue, which picks the typed read from the
 * runtime class of the default. The check*Quota methods compare stored counters with limits and,
 * when asked to consume, increment the counter. Every setter goes through setPrefValue, which
 * finishes with EditorApplier.
 */
package com.zennora.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;

public class FavoriteConfigStore {
    /**
     * Public and non-final: reassigning it redirects every later read and write made through
     * getFavoriteValue and setFavoriteValue.
     */
    public static String favoriteConfigName = "my_favorite_config";

    public static Object getFavoriteValue(Context context, String key, Object defaultValue) {
        return getPrefValue(context, favoriteConfigName, key, defaultValue);
    }

    /**
     * The typed read is chosen by the default's runtime class (String, Integer, Boolean, Float,
     * Long). Any other class, or a null default, returns null without reading. A key stored under
     * a different type than the default makes the Android getter throw ClassCastException.
     */
    public static Object getPrefValue(Context context, String preferenceName, String key, Object defaultValue) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        if (defaultValue instanceof String) {
            return prefs.getString(key, (String) defaultValue);
        }
        if (defaultValue instanceof Integer) {
            return prefs.getInt(key, ((Integer) defaultValue).intValue());
        }
        if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, ((Boolean) defaultValue).booleanValue());
        }
        if (defaultValue instanceof Float) {
            return prefs.getFloat(key, ((Float) defaultValue).floatValue());
        }
        if (defaultValue instanceof Long) {
            return prefs.getLong(key, ((Long) defaultValue).longValue());
        }
        return null;
    }

    public static int getFavoriteBubbleShowCount() {
        // Because the default is an Integer, getInt is used and 0 comes back when the key is
        // absent, so the cast and unboxing do not meet null.
        return ((Integer) getFavoriteValue(com.zennora.reader.application.WKRApplication.getInstance(), "key_favorite_bubble_view_show_count", 0)).intValue();
    }

    public static String getFavoriteBubbleButtonText() {
        return (String) getFavoriteValue(com.zennora.reader.application.WKRApplication.getInstance(), "key_favorite_bubble_button_text", "");
    }

    public static String getFavoriteBubbleContentText() {
        return (String) getFavoriteValue(com.zennora.reader.application.WKRApplication.getInstance(), "key_favorite_bubble_content_text", "");
    }

    public static int getFavoriteBtnCount() {
        return ((Integer) getFavoriteValue(com.zennora.reader.application.WKRApplication.getInstance(), "key_favorite_btn_count", 0)).intValue();
    }

    public static String getFavoriteCloseBubbleToast() {
        return (String) getFavoriteValue(com.zennora.reader.application.WKRApplication.getInstance(), "key_favorite_close_bubble_toast", "");
    }

    public static int getFavoriteRedShowMaxCount() {
        return ((Integer) getFavoriteValue(com.zennora.reader.application.WKRApplication.getInstance(), "key_favorite_red_show_max_count", 0)).intValue();
    }

    public static int getFavoriteBubbleHasShowed() {
        return ((Integer) getFavoriteValue(com.zennora.reader.application.WKRApplication.getInstance(), "key_favorite_bubble_has_showed", 0)).intValue();
    }

    /**
     * Read-then-write: a stored 2 becomes 3, and an absent key becomes 1.
     */
    public static void incrementFavoriteBubbleViewShowCount() {
        int newCount = getFavoriteBubbleShowCount() + 1;
        setFavoriteValue(com.zennora.reader.application.WKRApplication.getInstance(), "key_favorite_bubble_view_show_count", newCount);
    }

    /**
     * Only the exact value 1 enables the bubble; 0, 2 or an absent key all read as disabled.
     */
    public static boolean isFavoriteBubbleEnabled() {
        return ((Integer) getFavoriteValue(com.zennora.reader.application.WKRApplication.getInstance(), "key_favorite_enable_bubble", 0)).intValue() == 1;
    }

    public static void setFavoriteValue(Context context, String key, Object value) {
        setPrefValue(context, favoriteConfigName, key, value);
    }

    /**
     * A null value returns before any put, so nothing is written. Types outside the five handled
     * ones are stored as their toString() text.
     */
    public static void setPrefValue(Context context, String preferenceName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();
        if (value == null) {
            return;
        }
        if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        else if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());
        }
        else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        }
        else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());
        }
        else if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());
        } else {
            editor.putString(key, value.toString());
        }
        EditorApplier.applyOrCommit(editor);
    }

    /**
     * Puts six keys only when the config is non-null, and never commits; the caller must apply or
     * commit the editor. Two field names differ from their keys: close_btn_count goes to
     * key_favorite_btn_count, and show_red_count_per goes to key_favorite_red_show_max_count.
     */
    public static void saveFavoriteConfig(SharedPreferences.Editor editor, ConfigRespBean.MyFavoriteConfig favoriteConfig) {
        if (favoriteConfig != null) {
            editor.putInt("key_favorite_enable_bubble", favoriteConfig.enable_bubble)
                    .putInt("key_favorite_btn_count", favoriteConfig.close_btn_count)
                    .putString("key_favorite_bubble_content_text", favoriteConfig.bubble_content_text)
                    .putString("key_favorite_bubble_button_text", favoriteConfig.bubble_button_text)
                    .putInt("key_favorite_red_show_max_count", favoriteConfig.show_red_count_per)
                    .putString("key_favorite_close_bubble_toast", favoriteConfig.close_bubble_toast);
        }
    }

    public static void setFavoriteBubbleHasShowed(int showed) {
        setFavoriteValue(com.zennora.reader.application.WKRApplication.getInstance(), "key_favorite_bubble_has_showed", showed);
    }

    /**
     * Allows one show in total, counted under key_favorite_bubble_show_count, which is a different
     * key from the view counter above. With consume, the first call stores 1 and returns true, and
     * every later call returns false. Without consume, it only reports whether the quota is still
     * open.
     */
    public static boolean checkBubbleShowQuota(boolean consume) {
        com.zennora.reader.application.WKRApplication wkrApplication = com.zennora.reader.application.WKRApplication.getInstance();
        int count = ((Integer) getFavoriteValue(wkrApplication, "key_favorite_bubble_show_count", 0)).intValue();
        if (consume) {
            if (count < 1) {
                setFavoriteValue(com.zennora.reader.application.WKRApplication.getInstance(), "key_favorite_bubble_show_count", count + 1);
                return true;
            }
            return false;
        }
        return count < 1;
    }

    /**
     * The limit 0 means never, and any negative limit means unlimited without touching the
     * counter. For a positive limit such as 3, three consuming calls return true and store 1, 2
     * and 3, then further calls return false.
     */
    public static boolean checkBtnShowQuota(boolean consume) {
        int maxCount = getFavoriteBtnCount();
        if (maxCount == 0) {
            return false;
        }
        if (maxCount < 0) {
            return true;
        }
        int count = ((Integer) getFavoriteValue(com.zennora.reader.application.WKRApplication.getInstance(), "key_favorite_btn_dont_show_current_count", 0)).intValue();
        if (consume) {
            if (count < maxCount) {
                setFavoriteValue(com.zennora.reader.application.WKRApplication.getInstance(), "key_favorite_btn_dont_show_current_count", count + 1);
                return true;
            }
            return false;
        }
        return count < maxCount;
    }

    /**
     * Follows the same limit rules as checkBtnShowQuota, using the red-dot limit and its own
     * counter key.
     */
    public static boolean checkRedShowQuota(boolean consume) {
        int maxCount = getFavoriteRedShowMaxCount();
        if (maxCount == 0) {
            return false;
        }
        if (maxCount < 0) {
            return true;
        }
        int count = ((Integer) getFavoriteValue(com.zennora.reader.application.WKRApplication.getInstance(), "key_favorite_red_show_count", 0)).intValue();
        if (consume) {
            if (count < maxCount) {
                setFavoriteValue(com.zennora.reader.application.WKRApplication.getInstance(), "key_favorite_red_show_count", count + 1);
                return true;
            }
            return false;
        }
        return count < maxCount;
    }

    // Uses Editor.apply() looked up by reflection when available, otherwise falls back to commit().
    private static class EditorApplier {
        /**
         * Resolved once, when the class is initialised, and then reused for every write.
         */
        private static final java.lang.reflect.Method applyMethod = findApplyMethod();

        /**
         * Uses apply when it was found, which updates memory at once and writes to disk in the
         * background. If apply is missing, or the reflective call throws one of the three caught
         * exceptions, it falls back to a synchronous commit.
         */
        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | java.lang.reflect.InvocationTargetException e) {
            }
            editor.commit();
        }

        private static java.lang.reflect.Method findApplyMethod() {
            try {
                // Looks up a public, parameterless apply method; NoSuchMethodException becomes
                // null, which selects the commit path.
                return SharedPreferences.Editor.class.getMethod("apply", new Class[0]);
            } catch (NoSuchMethodException e) {
                return null;
            }
        }
    }
}
