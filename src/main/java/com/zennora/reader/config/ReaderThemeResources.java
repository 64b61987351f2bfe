/*
 * Turns the reader's current display state into color ints and drawables from the app's resources,
 * with the application instance as the context. Every call reads that state again from the
 * ReaderConfig2 singleton, and nothing is cached, so a caller sees a changed mode or theme on its
 * next call. Most getters follow one pattern: night mode returns a night resource at once;
 * otherwise a switch on the theme type has fixed branches for 1, 2, 3, 4 and 6 and a default for
 * 0, 5 and any other value. The getWap… getters and getThankAuthorBaseColor ignore the theme and
 * choose night, then eye protection, then a default resource. The special-style getters check only
 * night mode, through one shared helper. Two validators check page-mode and theme-type values; the
 * abstract class has only static members, so it is used without instances.
 */
package com.zennora.reader.config;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.tianman.R;

/**
 * @Description: 阅读界面相关的资源
 */

public abstract class ReaderThemeResources {

    /**
     * Returns the line color for the current reader background. Trace: with night mode off and
     * theme 3, the switch reaches case 3 and returns reader_bg_line_3. With theme 0 or 5 no case
     * matches, so the default returns reader_bg_line_default.
     */
    @ColorInt
    public static int getReaderBgLineColor() {
        int color;
        // The isNightMode() check runs before the theme type is read. While it is true, the
        // night resource is returned whatever theme is set. Moving it after the switch would let
        // the theme override it.
        if (ReaderConfig2.getInstance().isNightMode()) {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.reader_bg_line_night);
            return color;
        }
        // The theme type is read only after the night check has failed. Night mode therefore never
        // depends on its value.
        int type = ReaderConfig2.getInstance().getThemeType();
        switch (type) {
            case 1: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.reader_bg_line_1);
                break;
            }
            case 2: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.reader_bg_line_2);
                break;
            }
            case 3: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.reader_bg_line_3);
                break;
            }
            case 4: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.reader_bg_line_4);
                break;
            }
            case 6: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.reader_bg_line_6);
                break;
            }
            // Catches theme 0, which has no case of its own, as well as 5 and any unexpected
            // value. An unknown theme still yields a color here rather than leaving the variable
            // unassigned.
            default: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.reader_bg_line_default);
            }
        }
        return color;
    }

    /**
     * Button background color, using the same night-first check and the same case layout as
     * getReaderBgLineColor. For example, theme 4 in day mode returns reader_bg_btn_4, while theme
     * 0 returns reader_bg_btn_default.
     */
    @ColorInt
    public static int getReaderBtnBgColor() {
        int color;
        if (ReaderConfig2.getInstance().isNightMode()) {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.reader_bg_btn_night);
            return color;
        }
        int type = ReaderConfig2.getInstance().getThemeType();
        switch (type) {
            case 1: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.reader_bg_btn_1);
                break;
            }
            case 2: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.reader_bg_btn_2);
                break;
            }
            case 3: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.reader_bg_btn_3);
                break;
            }
            case 4: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.reader_bg_btn_4);
                break;
            }
            case 6: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.reader_bg_btn_6);
                break;
            }
            default: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.reader_bg_btn_default);
            }
        }
        return color;
    }

    /**
     * Main text color for the page. A new theme value must get a case here and in each sibling
     * getter; otherwise that value silently takes the default resource, and text and background
     * can come from different sets.
     */
    @ColorInt
    public static int getReaderFontColor() {
        int color;
        if (ReaderConfig2.getInstance().isNightMode()) {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.reader_font_night);
            return color;
        }
        int type = ReaderConfig2.getInstance().getThemeType();
        switch (type) {
            case 1: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.reader_font_1);
                break;
            }
            case 2: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.reader_font_2);
                break;
            }
            case 3: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.reader_font_3);
                break;
            }
            case 4: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.reader_font_4);
                break;
            }
            case 6: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.reader_font_6);
                break;
            }
            default: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.reader_font_default);
            }
        }
        return color;
    }

    /**
     * Secondary information text color. For example, theme 6 in day mode gives reader_info_font_6.
     * Once night mode is on, the result is reader_info_font_night, even if theme 6 is still
     * stored.
     */
    @ColorInt
    public static int getReaderInfoFontColor() {
        int color;
        if (ReaderConfig2.getInstance().isNightMode()) {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.reader_info_font_night);
            return color;
        }
        int type = ReaderConfig2.getInstance().getThemeType();
        switch (type) {
            case 1: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.reader_info_font_1);
                break;
            }
            case 2: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.reader_info_font_2);
                break;
            }
            case 3: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.reader_info_font_3);
                break;
            }
            case 4: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.reader_info_font_4);
                break;
            }
            case 6: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.reader_info_font_6);
                break;
            }
            default: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.reader_info_font_default);
            }
        }
        return color;
    }

    /**
     * Background color of the earn-coins progress element. Unlike the reader getters, its fallback
     * resource ends in _5 rather than _default. As a result, theme 0, theme 5 and unknown values
     * all resolve to the _5 color.
     */
    public static int getEarnCoinsProgressBgColor() {
        int color;
        if (ReaderConfig2.getInstance().isNightMode()) {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_bg_color_night);
            return color;
        }
        int type = ReaderConfig2.getInstance().getThemeType();
        switch (type) {
            case 1: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_bg_color_1);
                break;
            }
            case 2: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_bg_color_2);
                break;
            }
            case 3: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_bg_color_3);
                break;
            }
            case 4: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_bg_color_4);
                break;
            }
            case 6: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_bg_color_6);
                break;
            }
            // The fallback branch of the earn-coins getters; it is also the branch every theme-0
            // reader reaches.
            default: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_bg_color_5);
            }
        }
        return color;
    }

    /**
     * Color of the filled or selected part of the earn-coins progress. It uses the same branch
     * layout as getEarnCoinsProgressBgColor, so for one theme the two colors come from matching
     * resource suffixes.
     */
    public static int getEarnCoinsProgressSelectBgColor() {
        int color;
        if (ReaderConfig2.getInstance().isNightMode()) {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_select_bg_color_night);
            return color;
        }
        int type = ReaderConfig2.getInstance().getThemeType();
        switch (type) {
            case 1: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_select_bg_color_1);
                break;
            }
            case 2: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_select_bg_color_2);
                break;
            }
            case 3: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_select_bg_color_3);
                break;
            }
            case 4: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_select_bg_color_4);
                break;
            }
            case 6: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_select_bg_color_6);
                break;
            }
            default: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_select_bg_color_5);
            }
        }
        return color;
    }

    /**
     * Text color drawn on the earn-coins progress. It follows the same night, theme and _5
     * fallback mapping as the other earn-coins getters.
     */
    public static int getEarnCoinsProgressTextColor() {
        int color;
        if (ReaderConfig2.getInstance().isNightMode()) {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_text_color_night);
            return color;
        }
        int type = ReaderConfig2.getInstance().getThemeType();
        switch (type) {
            case 1: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_text_color_1);
                break;
            }
            case 2: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_text_color_2);
                break;
            }
            case 3: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_text_color_3);
                break;
            }
            case 4: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_text_color_4);
                break;
            }
            case 6: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_text_color_6);
                break;
            }
            default: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_text_color_5);
            }
        }
        return color;
    }

    /**
     * Returns a new Drawable for the earn-coins icon on each call. Drawables loaded from the same
     * resource share constant state, so a caller that tints or changes this one should call
     * mutate() first; otherwise the change can spread to other copies.
     */
    public static Drawable getEarnCoinsIcon() {
        Drawable drawable;
        if (ReaderConfig2.getInstance().isNightMode()) {
            drawable = ContextCompat.getDrawable(WKRApplication.getInstance(), R.drawable.icon_earn_coins_night);
            return drawable;
        }
        int type = ReaderConfig2.getInstance().getThemeType();
        switch (type) {
            case 1: {
                drawable = ContextCompat.getDrawable(WKRApplication.getInstance(), R.drawable.icon_earn_coins_1);
                break;
            }
            case 2: {
                drawable = ContextCompat.getDrawable(WKRApplication.getInstance(), R.drawable.icon_earn_coins_2);
                break;
            }
            case 3: {
                drawable = ContextCompat.getDrawable(WKRApplication.getInstance(), R.drawable.icon_earn_coins_3);
                break;
            }
            case 4: {
                drawable = ContextCompat.getDrawable(WKRApplication.getInstance(), R.drawable.icon_earn_coins_4);
                break;
            }
            case 6: {
                drawable = ContextCompat.getDrawable(WKRApplication.getInstance(), R.drawable.icon_earn_coins_6);
                break;
            }
            default: {
                drawable = ContextCompat.getDrawable(WKRApplication.getInstance(), R.drawable.icon_earn_coins_5);
            }
        }
        return drawable;
    }

    /**
     * Background color of the earn-coins tips dialog. Night mode is checked first, then the theme
     * switch runs with the _5 resource as the fallback.
     */
    public static int getEarnCoinsTipsDialogColor() {
        int color;
        if (ReaderConfig2.getInstance().isNightMode()) {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_tips_dialog_color_night);
            return color;
        }
        int type = ReaderConfig2.getInstance().getThemeType();
        switch (type) {
            case 1: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_tips_dialog_color_1);
                break;
            }
            case 2: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_tips_dialog_color_2);
                break;
            }
            case 3: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_tips_dialog_color_3);
                break;
            }
            case 4: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_tips_dialog_color_4);
                break;
            }
            case 6: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_tips_dialog_color_6);
                break;
            }
            default: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_tips_dialog_color_5);
            }
        }
        return color;
    }

    /**
     * Text color in the earn-coins tips dialog. It pairs with getEarnCoinsTipsDialogColor: for
     * each theme the two use the same suffix, so text and background change together.
     */
    public static int getEarnCoinsTipsTextColor() {
        int color;
        if (ReaderConfig2.getInstance().isNightMode()) {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_tips_dialog_text_color_night);
            return color;
        }
        int type = ReaderConfig2.getInstance().getThemeType();
        switch (type) {
            case 1: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_tips_dialog_text_color_1);
                break;
            }
            case 2: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_tips_dialog_text_color_2);
                break;
            }
            case 3: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_tips_dialog_text_color_3);
                break;
            }
            case 4: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_tips_dialog_text_color_4);
                break;
            }
            case 6: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_tips_dialog_text_color_6);
                break;
            }
            default: {
                color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_tips_dialog_text_color_5);
            }
        }
        return color;
    }

    /**
     * Color for the thank-author element, chosen by theme. Both case 6 and the default load
     * thank_author_color_6, so theme 0, theme 5 and unknown values show the same color as theme 6.
     */
    public static int getThankAuthorColor() {
        int color;
        if (ReaderConfig2.getInstance().isNightMode()) {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.thank_author_color_night);
            return color;
        }
        int type = ReaderConfig2.getInstance().getThemeType();
        switch (type) {
            case 1: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.thank_author_color_1);
                break;
            }
            case 2: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.thank_author_color_2);
                break;
            }
            case 3: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.thank_author_color_3);
                break;
            }
            case 4: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.thank_author_color_4);
                break;
            }
            case 6: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.thank_author_color_6);
                break;
            }
            default: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.thank_author_color_6);
            }
        }
        return color;
    }

    /**
     * The colors of the special page style (page mode 6 with the special style switch on): its own
     * set, the "_6" resources, whatever background is chosen; at night the night set.
     */
    @ColorInt
    public static int getSpecialDividerColor() {
        return special(R.color.reader_bg_line_night, R.color.reader_bg_line_6);
    }

    @ColorInt
    public static int getSpecialControlColor() {
        return special(R.color.reader_bg_btn_night, R.color.reader_bg_btn_6);
    }

    @ColorInt
    public static int getSpecialMainColor() {
        return special(R.color.reader_font_night, R.color.reader_font_6);
    }

    @ColorInt
    public static int getSpecialShadeColor() {
        // Shade pair for the special style. The day value is the same resource getReaderMaskColor
        // returns for theme 6, and the night value is the one it returns in night mode.
        return special(R.color.color_66999999, R.color.color_66775c48);
    }

    /**
     * Chooses between the two resource ids first and then resolves only that one, reading night
     * mode at call time. Trace: special(reader_font_night, reader_font_6) with night off returns
     * the color of reader_font_6, whatever theme type is stored.
     */
    private static int special(int nightColor, int color) {
        return ContextCompat.getColor(WKRApplication.getInstance(), ReaderConfig2.getInstance().isNightMode() ? nightColor : color);
    }

    /**
     * Translucent mask color drawn over the reader, chosen by theme. Case 6 and the default share
     * one resource, so theme 0 and unknown values get the theme-6 mask.
     */
    @ColorInt
    public static int getReaderMaskColor() {
        int color;
        if (ReaderConfig2.getInstance().isNightMode()) {
            // While isNightMode() is true, this returns the same color as theme 1, not a
            // separate night mask.
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.color_66999999);
            return color;
        }
        int type = ReaderConfig2.getInstance().getThemeType();
        switch (type) {
            case 1: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.color_66999999);
                break;
            }
            case 2: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.color_66685d4e);
                break;
            }
            case 3: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.color_66697869);
                break;
            }
            case 4: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.color_66a65564);
                break;
            }
            case 6: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.color_66775c48);
                break;
            }
            default: {
                color = WKRApplication.getInstance().getResources().getColor(R.color.color_66775c48);
            }
        }
        return color;
    }

    /**
     * Background color for the web-content view. Night mode wins over eye protection: if both
     * flags are set, the night resource is returned. The theme type is never read here.
     */
    public static int getWapBackgroundColor() {
        int color;
        if (ReaderConfig2.getInstance().isNightMode()) {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.reader_bg_night);
        } else if (ReaderConfig2.getInstance().isProtectEyeMode()) {
            // Reached only when night mode is off and eye protection is on.
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.wap_background_protect_eyes);
        } else {
            // Used when neither night mode nor eye protection is set, for every theme type.
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.wap_background_default);
        }
        return color;
    }

    /**
     * Text color for the web-content view. It uses the same three-way order as
     * getWapBackgroundColor (night, then eye protection, then default), so a background and text
     * read together always come from one mode.
     */
    public static int getWapContentColor() {
        int color;
        if (ReaderConfig2.getInstance().isNightMode()) {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.wap_content_color_night);
        } else if (ReaderConfig2.getInstance().isProtectEyeMode()) {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.wap_content_color_protect_eyes);
        } else {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.wap_content_color_default);
        }
        return color;
    }

    /**
     * Control color for the web-content view. It uses the same night, eye-protection, default
     * order, and the stored theme type has no effect.
     */
    public static int getWapControlColor() {
        int color;
        if (ReaderConfig2.getInstance().isNightMode()) {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.wap_control_color_night);
        } else if (ReaderConfig2.getInstance().isProtectEyeMode()) {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.wap_control_color_protect_eyes);
        } else {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.wap_control_color_default);
        }
        return color;
    }

    /**
     * Color of the next-chapter element in the web-content view, chosen by the same three-way mode
     * order.
     */
    public static int getWapNextChapterColor() {
        int color;
        if (ReaderConfig2.getInstance().isNightMode()) {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.wap_next_chapter_color_night);
        } else if (ReaderConfig2.getInstance().isProtectEyeMode()) {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.wap_next_chapter_color_protect_eyes);
        } else {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.wap_next_chapter_color_default);
        }
        return color;
    }

    /**
     * Divider color in the web-content view, following the same night-first, then eye-protection
     * order as the other getWap getters.
     */
    public static int getWapDivColor() {
        int color;
        if (ReaderConfig2.getInstance().isNightMode()) {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.wap_div_color_night);
        } else if (ReaderConfig2.getInstance().isProtectEyeMode()) {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.wap_div_color_protect_eyes);
        } else {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.wap_div_color_default);
        }
        return color;
    }
    /**
     * Thank-author color for the web-content view. It has no resources of its own and reuses the
     * themed thank-author colors: night matches getThankAuthorColor's night result, eye protection
     * takes theme 3's color and the default takes theme 1's.
     */
    public static int getThankAuthorBaseColor() {
        int color;
        if (ReaderConfig2.getInstance().isNightMode()) {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.thank_author_color_night);
        } else if (ReaderConfig2.getInstance().isProtectEyeMode()) {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.thank_author_color_3);
        } else {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.thank_author_color_1);
        }
        return color;
    }

    /**
     * A page-turn mode the readers offer: 0 none, 1 cover, 2 slide, 3 simulation, 4 and 5 the
     * up-down cover and slide, 6 the special page mode.
     */
    public static boolean isValidPageMode(int mode) {
        // Checks only the numeric range, inclusive at both ends, with no config flags involved.
        // For example, 0 and 6 give true, while -1 and 7 give false.
        return mode >= 0 && mode <= 6;
    }

    /**
     * Accepts exactly 0, 1, 2, 3, 4 and 6; 5 is never valid, even though the getters' fallback
     * branches handle it.
     */
    public static boolean isValidThemeType(int type) {
        // Theme 0 is accepted without any check; in the getters it is the value that falls through
        // to their default branch.
        if(type == 0) {
            return true;
        } else if(type == 1
                || type == 2
                || type == 3
                || type == 6
                || type == 4) {
            // themes 4 and 6 are only valid when enabled in the config
            if(type == 4 && !ReaderConfig2.getInstance().isPageModeFour()) {
                // Trace: type 4 while isPageModeFour() is false returns false here, while type 4
                // with the flag on passes through to the final true.
                return false;
            }

            // Trace: type 6 while isPageModeSix() is true passes this check and returns true. With
            // the flag off, type 6 is rejected like 5.
            if(type == 6 && !ReaderConfig2.getInstance().isPageModeSix()) {
                return false;
            }
            return true;
        }
        // Reached for every value outside the accepted set, such as 5, 7 or any negative number.
        return false;
    }
}
