/*
 * Builds the reader's colour sets and page background from the current reading state: night mode,
 * the chosen background index, the page mode and several preference switches. Colours from a theme
 * resource model can override that state. Every public factory first passes its model through
 * resolveModel, so a null model may be replaced by the globally configured theme when the
 * theme-classify switch is on. Model colour strings are parsed with Color.parseColor, and parse
 * failures are caught so that built-in resource colours are used instead. The three nested holder
 * classes carry results back to callers, and each factory fills a new holder field by field on
 * every call.
 */
package com.zennora.reader.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.engine.BackgroundManager;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ColorUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.StringUtils;

/**
 * All members are static, and each call reads the shared singletons (ReaderConfig2, PrefsHelper,
 * application resources), so results follow whatever state those hold at call time.
 */
public class ReaderThemeHelper {

    /**
     * Mutable holder for the colours built by createColorScheme. Fields that the chosen path never
     * sets stay 0, which is fully transparent black; for example, tint and minor stay 0 when
     * bNight is false and no model applies.
     */
    public static class ColorScheme {

        private int controlColor;
        private int tintColor;
        private int mainColor;
        private int minorColor;
        private int backgroundColor;
        private int dimColor;
        private int accentColor;

        public int getControlColor() {
            return controlColor;
        }

        public int getDimColor() {
            return dimColor;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public int getTintColor() {
            return tintColor;
        }

        public int getAccentColor() {
            return accentColor;
        }

        public int getMainColor() {
            return mainColor;
        }

        public void setControlColor(int controlColor) {
            this.controlColor = controlColor;
        }

        public void setDimColor(int dimColor) {
            this.dimColor = dimColor;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setTintColor(int tintColor) {
            this.tintColor = tintColor;
        }

        public void setAccentColor(int accentColor) {
            this.accentColor = accentColor;
        }

        public void setMainColor(int mainColor) {
            this.mainColor = mainColor;
        }

        public int getMinorColor() {
            return minorColor;
        }

        public void setMinorColor(int minorColor) {
            this.minorColor = minorColor;
        }

        /**
         * Adds the same offset to the red, green and blue channels and rebuilds an opaque colour,
         * because Color.rgb always sets alpha to 0xFF. For example, 0x333333 with +75 gives 126
         * per channel (0x7E7E7E), and with -50 gives 0x010101.
         */
        private int adjustBrightness(int color, int brightness) {
            return Color.rgb(Color.red(color) + brightness, Color.green(color) + brightness, Color.blue(color) + brightness);
        }

    }

    /**
     * Holder for text and decoration colours built by createTextColorScheme. Fields the chosen
     * path does not set stay 0; for example, category and title stay 0 on the model path.
     */
    public static class TextColorScheme {

        private int controlColor;
        private int dividerColor;
        private int categoryColor;
        private int shadeColor;
        private int minorColor;
        private int borderColor;
        private int progressColor;
        private int titleColor;
        private int mainColor;

        public int getControlColor() {
            return controlColor;
        }

        public int getDividerColor() {
            return dividerColor;
        }

        public int getCategoryColor() {
            return categoryColor;
        }

        public int getShadeColor() {
            return shadeColor;
        }

        public int getMinorColor() {
            return minorColor;
        }

        public int getBorderColor() {
            return borderColor;
        }

        public int getProgressColor() {
            return progressColor;
        }

        public int getTitleColor() {
            return titleColor;
        }

        public int getMainColor() {
            return mainColor;
        }

        public void setControlColor(int controlColor) {
            this.controlColor = controlColor;
        }

        public void setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
        }

        public void setCategoryColor(int categoryColor) {
            this.categoryColor = categoryColor;
        }

        public void setShadeColor(int shadeColor) {
            this.shadeColor = shadeColor;
        }

        public void setMinorColor(int minorColor) {
            this.minorColor = minorColor;
        }

        public void setBorderColor(int borderColor) {
            this.borderColor = borderColor;
        }

        public void setProgressColor(int progressColor) {
            this.progressColor = progressColor;
        }

        public void setTitleColor(int titleColor) {
            this.titleColor = titleColor;
        }

        public void setMainColor(int mainColor) {
            this.mainColor = mainColor;
        }

    }

    /**
     * Page background result. It holds either a bitmap plus a fill colour, or a plain colour with
     * a null bitmap, depending on the path createBackground takes.
     */
    public static class BackgroundSpec {

        private Bitmap bitmap;
        private int color;
        private int textColor;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getColor() {
            return color;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * textColor has no setter and is only derived here, so it is recomputed through ColorUtil
         * on every colour change and always matches the last colour set.
         */
        public void setColor(int color) {
            this.color = color;
            this.textColor = ColorUtil.calculateTextColor(color, 0.0F, false);
        }

    }

    /**
     * Substitutes the globally configured theme only when the theme-classify switch is non-zero
     * and no model was passed. A non-null model is returned unchanged, and with the switch at 0 a
     * null model stays null.
     */
    private static ThemeClassifyResourceModel resolveModel(ThemeClassifyResourceModel model) {
        if (PrefsHelper.getThemeClassifySwitch() != 0 && model == null) {
            return GlobalConfigManager.getInstance().getThemeClassifyResource();
        }
        return model;
    }

    /**
     * Returns the model's main colour only in day mode, and only when the string is present and
     * parses. Night mode, a null model, an empty string or a malformed value all fall through to
     * the reader font colour.
     */
    public static int getMainColor(ThemeClassifyResourceModel model) {
        model = resolveModel(model);
        if (!ReaderConfig2.getInstance().isNightMode()) {
            if (model != null) {
                String mainColor = model.getMainColor();
                if (!StringUtils.isEmpty(mainColor)) {
                    try {
                        return Color.parseColor(mainColor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ReaderThemeResources.getReaderFontColor();
    }

    /**
     * Same decision chain as getMainColor, but it uses the model's minor colour and falls back to
     * the reader info font colour.
     */
    public static int getMinorColor(ThemeClassifyResourceModel model) {
        model = resolveModel(model);
        if (!ReaderConfig2.getInstance().isNightMode()) {
            if (model != null) {
                String minorColor = model.getMinorColor();
                if (!StringUtils.isEmpty(minorColor)) {
                    try {
                        return Color.parseColor(minorColor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ReaderThemeResources.getReaderInfoFontColor();
    }

    /**
     * Tries the model's divider colour in day mode, then the reader background line colour. If
     * that resource is 0, it falls back to getMinorColor, so a 0 divider is returned only when
     * that fallback also yields 0.
     */
    public static int getDividerColor(ThemeClassifyResourceModel model) {
        model = resolveModel(model);
        if (!ReaderConfig2.getInstance().isNightMode()) {
            if (model != null) {
                String divColor = model.getDivColor();
                if (!StringUtils.isEmpty(divColor)) {
                    try {
                        return Color.parseColor(divColor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        int color = ReaderThemeResources.getReaderBgLineColor();
        // A line colour of 0 is treated as absent.
        if (color != 0) {
            return color;
        }
        return getMinorColor(model);
    }

    /**
     * Builds the scheme in three stages. First, base colours are chosen by the theme colour
     * switch. Next, a per-theme pass runs, keyed on a computed theme code. Last, a model override
     * applies only outside page mode 6 and outside night mode.
     */
    public static ColorScheme createColorScheme(ThemeClassifyResourceModel model) {
        model = resolveModel(model);
        ColorScheme colorScheme = new ColorScheme();
        // The theme code is -1 in night mode and otherwise the reader background index.
        int theme = 0;
        if (ReaderConfig2.getInstance().isNightMode()) {
            theme = -1;
        } else {
            theme = ReaderConfig2.getInstance().getReaderBackground();
        }
        // With the special page style on in page mode 6, the code becomes (theme + 1) * 10, plus 1
        // for the variant. Background 2 gives 30 or 31, and night gives 0 or 1. Only night plus
        // variant then lands on a listed case (case 1); every other remapped code takes the
        // default branch.
        if ((PrefsHelper.getSpecialPageStyleSwitch() == 1) && (ReaderConfig2.getInstance().getPageMode() == 6)) {
            theme++;
            theme *= 10;
            if (ReaderConfig2.getInstance().isThemeVariant()) {
                theme += 1;
            }
        }
        // bNight reflects the theme colour switch, not ReaderConfig2's night mode. When the switch
        // is 1, control and main come from ReaderThemeResources, and the switch statement below
        // leaves them alone.
        boolean bNight = PrefsHelper.getThemeColorSwitch() == 1;
        if (bNight) {
            if ((PrefsHelper.getSpecialPageStyleSwitch() == 1) && (ReaderConfig2.getInstance().getPageMode() == 6)) {
                colorScheme.setBackgroundColor(ReaderThemeResources.getSpecialDividerColor());
                colorScheme.setControlColor(ReaderThemeResources.getSpecialControlColor());
                colorScheme.setTintColor(ReaderThemeResources.getSpecialMainColor());
                colorScheme.setMainColor(ReaderThemeResources.getSpecialMainColor());
                colorScheme.setMinorColor(ReaderThemeResources.getSpecialMainColor());
            } else {
                colorScheme.setBackgroundColor(ReaderThemeResources.getReaderBgLineColor());
                colorScheme.setControlColor(ReaderThemeResources.getReaderBtnBgColor());
                colorScheme.setTintColor(ReaderThemeResources.getReaderInfoFontColor());
                colorScheme.setMainColor(ReaderThemeResources.getReaderFontColor());
                colorScheme.setMinorColor(ReaderThemeResources.getReaderInfoFontColor());
            }
        } else {
            // Without the switch, only the background is fixed here. Control and main come from
            // the per-theme case below, and tint and minor stay 0 unless the model override sets
            // minor.
            colorScheme.setBackgroundColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.gray_99));
        }
        switch (theme) {
            case -1:
                if (!bNight) {
                    colorScheme.setControlColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.chapter_recommend_background_night));
                    colorScheme.setMainColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.reader_font_night));
                }
                // Night derives a darker dim colour (main minus 50 per channel) and reuses it as
                // the accent. The other cases brighten main by 75 for dim and use the category
                // colour as the accent.
                colorScheme.setDimColor(colorScheme.adjustBrightness(colorScheme.getMainColor(), -50));
                colorScheme.setAccentColor(colorScheme.getDimColor());
                break;
            case 1:
                if (!bNight) {
                    colorScheme.setControlColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.chapter_recommend_background_white));
                    colorScheme.setMainColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_font_1));
                }
                colorScheme.setDimColor(colorScheme.adjustBrightness(colorScheme.getMainColor(), 75));
                colorScheme.setAccentColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.Category_color));
                break;
            case 2:
                if (!bNight) {
                    colorScheme.setControlColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.chapter_recommend_background));
                    colorScheme.setMainColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_font_2));
                }
                colorScheme.setDimColor(colorScheme.adjustBrightness(colorScheme.getMainColor(), 75));
                colorScheme.setAccentColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.Category_color));
                break;
            case 3:
                if (!bNight) {
                    colorScheme.setControlColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.chapter_recommend_background));
                    colorScheme.setMainColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_font_3));
                }
                colorScheme.setDimColor(colorScheme.adjustBrightness(colorScheme.getMainColor(), 75));
                colorScheme.setAccentColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.Category_color));
                break;
            case 4:
                if (!bNight) {
                    colorScheme.setControlColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.chapter_recommend_background));
                    colorScheme.setMainColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_font_4));
                }
                colorScheme.setDimColor(colorScheme.adjustBrightness(colorScheme.getMainColor(), 75));
                colorScheme.setAccentColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.Category_color));
                break;
            case 6:
                if (!bNight) {
                    colorScheme.setControlColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.chapter_recommend_background));
                    colorScheme.setMainColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_font_6));
                }
                colorScheme.setDimColor(colorScheme.adjustBrightness(colorScheme.getMainColor(), 75));
                colorScheme.setAccentColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.Category_color));
                break;
            // Reached for background indices 0, 5 and any unlisted value, and for most remapped
            // special-style codes.
            default:
                if (!bNight) {
                    colorScheme.setControlColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.chapter_recommend_background));
                    colorScheme.setMainColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_font_default));
                }
                colorScheme.setDimColor(colorScheme.adjustBrightness(colorScheme.getMainColor(), 75));
                colorScheme.setAccentColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.Category_color));
                break;
        }
        // The override ignores the theme colour switch and replaces control, main and minor. The
        // parses run in order, so if a later one throws on a null or malformed string, the earlier
        // ones keep their model values. Dim and accent were derived before this step, so they
        // follow the pre-override main colour.
        if (ReaderConfig2.getInstance().getPageMode() != 6 && !ReaderConfig2.getInstance().isNightMode()) {
            if (model != null) {
                try {
                    colorScheme.setControlColor(Color.parseColor(model.getControlColor()));
                    colorScheme.setMainColor(Color.parseColor(model.getMainColor()));
                    colorScheme.setMinorColor(Color.parseColor(model.getMinorColor()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return colorScheme;
    }

    /**
     * Layers overrides in order: a model path that returns early, then night or per-background
     * defaults, a shared minor colour, the system palette when isSystem is true, and finally the
     * special page style. Because the model path returns before the later layers, isSystem and the
     * special style have no effect when every model colour parses.
     */
    public static TextColorScheme createTextColorScheme(ThemeClassifyResourceModel model, boolean isSystem) {
        model = resolveModel(model);
        TextColorScheme scheme = new TextColorScheme();
        // On the model path, shade copies main, and border, divider and progress all take the
        // divider string. A failure part-way leaves no trace, because the fallback below
        // overwrites control, main, shade and minor on both branches.
        if (ReaderConfig2.getInstance().getPageMode() != 6 && !ReaderConfig2.getInstance().isNightMode()) {
            if (model != null) {
                try {
                    scheme.setControlColor(Color.parseColor(model.getControlColor()));
                    scheme.setMainColor(Color.parseColor(model.getMainColor()));
                    scheme.setShadeColor(Color.parseColor(model.getMainColor()));
                    scheme.setMinorColor(Color.parseColor(model.getMinorColor()));
                    scheme.setBorderColor(Color.parseColor(model.getDivColor()));
                    scheme.setDividerColor(Color.parseColor(model.getDivColor()));
                    scheme.setProgressColor(Color.parseColor(model.getDivColor()));
                    return scheme;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // The night shade is main minus 50 per channel and doubles as the category colour. Of the
        // two progress colour calls, the later one decides the final value.
        if (ReaderConfig2.getInstance().isNightMode()) {
            scheme.setControlColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.gray_44));
            scheme.setMainColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.reader_font_night));
            scheme.setShadeColor(Color.rgb(Color.red(scheme.getMainColor()) - 50, Color.green(scheme.getMainColor()) - 50, Color.blue(scheme.getMainColor()) - 50));
            scheme.setCategoryColor(scheme.getShadeColor());
            scheme.setTitleColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.chapter_banner_tag_font_night));
            scheme.setProgressColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.red_main));
            scheme.setDividerColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_bg_color_night));
            scheme.setProgressColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_select_bg_color_night));
        } else {
            scheme.setTitleColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.white_main));
            scheme.setProgressColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.red_main));
            scheme.setCategoryColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.Category_color));
            // Control starts from the shared default, and only background 1 replaces it.
            scheme.setControlColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.chapter_recommend_background));
            switch (ReaderConfig2.getInstance().getReaderBackground()) {
                case 1:
                    scheme.setControlColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.blue_f6));
                    scheme.setMainColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_font_1));
                    scheme.setDividerColor(WKRApplication.getInstance().getResources().getColor(R.color.color_887655));
                    scheme.setProgressColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.blue_f6));
                    break;
                case 2:
                    scheme.setMainColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_font_2));
                    scheme.setDividerColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.color_887655));
                    scheme.setProgressColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_tips_dialog_color_2));
                    break;
                case 3:
                    scheme.setMainColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_font_3));
                    scheme.setDividerColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.color_627361));
                    scheme.setProgressColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_tips_dialog_text_color_3));
                    break;
                case 4:
                    scheme.setMainColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_font_4));
                    scheme.setDividerColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.color_88605D));
                    scheme.setProgressColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_tips_dialog_color_4));
                    break;
                case 6:
                    scheme.setMainColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_font_6));
                    scheme.setDividerColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.color_62450B));
                    scheme.setProgressColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_tips_dialog_color_5));
                    break;
                // Backgrounds 0 and 5 share the default palette with any unlisted index.
                case 5:
                case 0:
                default:
                    scheme.setMainColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_font_default));
                    scheme.setDividerColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.color_946328));
                    scheme.setProgressColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.earn_coins_progress_tips_dialog_color_6));
                    break;
            }
            // The day shade brightens main by 75 per channel; for example, a main of 0x404040
            // gives 139 per channel, which is 0x8B8B8B.
            scheme.setShadeColor(Color.rgb(Color.red(scheme.getMainColor()) + 75, Color.green(scheme.getMainColor()) + 75, Color.blue(scheme.getMainColor()) + 75));
        }

        // Both fallback branches share this minor colour.
        scheme.setMinorColor(WKRApplication.getInstance().getResources().getColor(R.color.gray_99));

        // Swaps in the ReaderThemeResources palette for control, main, shade, minor and border.
        // Title, category, divider and progress keep their values from the branch above.
        if (isSystem) {
            scheme.setControlColor(ReaderThemeResources.getReaderBtnBgColor());
            scheme.setMainColor(ReaderThemeResources.getReaderFontColor());
            scheme.setShadeColor(ReaderThemeResources.getReaderInfoFontColor());
            scheme.setMinorColor(ReaderThemeResources.getReaderInfoFontColor());
            scheme.setBorderColor(ReaderThemeResources.getReaderBgLineColor());
        }

        // Applied last, so it wins over isSystem. It is gated by isPageModeSix rather than the
        // getPageMode() == 6 check used elsewhere.
        if (PrefsHelper.getSpecialPageStyleSwitch() == 1) {
            if (ReaderConfig2.getInstance().isPageModeSix()) {
                scheme.setControlColor(ReaderThemeResources.getSpecialControlColor());
                scheme.setMainColor(ReaderThemeResources.getSpecialMainColor());
                scheme.setShadeColor(ReaderThemeResources.getSpecialShadeColor());
                scheme.setMinorColor(ReaderThemeResources.getSpecialMainColor());
                scheme.setBorderColor(ReaderThemeResources.getSpecialShadeColor());
            }
        }
        return scheme;
    }

    /**
     * In day mode, when the model supplies a parseable background colour, returns the model's
     * colour together with any decoded bitmap. Otherwise it returns a fixed theme colour with no
     * bitmap, or the default bitmap with a corner fill colour when no theme colour applies.
     */
    public static BackgroundSpec createBackground(ThemeClassifyResourceModel model) {
        model = resolveModel(model);
        BackgroundSpec backgroundSpec = new BackgroundSpec();
        // 未匹配到主题时的标记值，此时使用默认背景图
        int color = -2147483647;

        if (!ReaderConfig2.getInstance().isNightMode()) {
            if (model != null) {
                // The bitmap is decoded before the colour is checked. decodeFile returns null for
                // a null or undecodable path, which just leaves the bitmap unset.
                Bitmap bitmap = BitmapFactory.decodeFile(model.getImageFilePath());
                if (bitmap != null && !bitmap.isRecycled()) {
                    backgroundSpec.setBitmap(bitmap);
                }

                String bg = model.getBackgroundColor();
                if (!StringUtils.isEmpty(bg)) {
                    try {
                        color = Color.parseColor(bg);
                        // setColor also derives the text colour, and the early return keeps the
                        // decoded bitmap in the spec alongside the colour.
                        backgroundSpec.setColor(color);
                        return backgroundSpec;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Without a usable colour, the model bitmap is detached and recycled. The fallback
                // below then sets either the default bitmap or null, so the spec never carries the
                // recycled image.
                if (bitmap != null && !bitmap.isRecycled()) {
                    backgroundSpec.setBitmap(null);
                    bitmap.recycle();
                }
            }
        }
        boolean bNight = ReaderConfig2.getInstance().isNightMode();
        if (bNight) {
            color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.reader_bg_night);
        } else {
            // Background indices 0, 5 and unlisted values leave color at the marker value, which
            // selects the default bitmap below.
            switch (ReaderConfig2.getInstance().getReaderBackground()) {
                case 1:
                    color = WKRApplication.getInstance().getResources().getColor(R.color.reader_bg_1);
                    break;
                case 2:
                    color = WKRApplication.getInstance().getResources().getColor(R.color.reader_bg_2);
                    break;
                case 3:
                    color = WKRApplication.getInstance().getResources().getColor(R.color.reader_bg_3);
                    break;
                case 4:
                    color = WKRApplication.getInstance().getResources().getColor(R.color.reader_bg_4);
                    break;
                case 6:
                    color = WKRApplication.getInstance().getResources().getColor(R.color.reader_bg_6);
                    break;
            }
        }
        // Night mode assigns a resource colour before this check, so this branch is reached
        // through the day-mode switch leaving color untouched.
        if (color == -2147483647) {
            backgroundSpec.setBitmap(BackgroundManager.getInstance().getDefaultBitmap());
            backgroundSpec.setColor(WKRApplication.getInstance().getResources().getColor(R.color.default_corner_fill_color));
        } else {
            backgroundSpec.setBitmap(null);
            backgroundSpec.setColor(color);
        }
        return backgroundSpec;
    }

}
