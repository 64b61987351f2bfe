package com.zennora.reader.localBook.render;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennora.reader.tianman.R;
import com.zennora.reader.view.ReadView;

/**
 * The views of the local book reader: the page view with its menus and setting panels, put into
 * the reader's root and looked up once.
 */
public class ReadLayoutHolder {

    public final ReadView readView;
    public final Toolbar toolbar;
    public final ImageView bookmarkView;
    public final View finishView;
    public final View loadingView;
    public final TextView fontSizeText;
    public final View chapterHintLayout;
    public final TextView chapterHintText;
    public final View bottomMenu;
    public final SeekBar chapterSeekBar;
    public final ImageView nightModeIcon;
    public final TextView nightModeText;
    public final View settingPanel;
    public final View brightnessDecrease;
    public final View brightnessIncrease;
    public final SeekBar brightnessSeekBar;
    public final View systemBrightnessIcon;
    public final View systemBrightnessText;
    public final ImageView fontDecrease;
    public final ImageView fontIncrease;
    public final SeekBar fontSeekBar;
    public final View fontLayout;
    public final TextView fontNameText;
    public final ImageView fontCoverImage;
    public final View protectModeView;
    public final View backgroundLayout;
    public final ImageView backgroundImage1;
    public final ImageView backgroundImage2;
    public final ImageView backgroundImage3;
    public final ImageView backgroundImage4;
    public final ImageView backgroundImage5;
    public final ImageView backgroundImage6;
    public final View themeLayout;
    public final TextView theme1;
    public final TextView theme2;
    public final TextView theme3;
    public final View themeMore;
    public final View pageModePanel;
    public final View fontPanel;
    public final View fontPanelBack;
    public final RecyclerView fontRecyclerView;
    public final View dragLayout;
    public final View dragIndicator;

    public ReadLayoutHolder(ViewGroup root) {
        View v = LayoutInflater.from(root.getContext()).inflate(R.layout.local_read_layout, root, true);
        readView = v.findViewById(R.id.local_read_view);
        toolbar = v.findViewById(R.id.local_read_toolbar);
        bookmarkView = v.findViewById(R.id.iv_bookmark);
        finishView = v.findViewById(R.id.iv_finish);
        loadingView = v.findViewById(R.id.local_read_loading);
        fontSizeText = v.findViewById(R.id.local_read_font_size_text);
        chapterHintLayout = v.findViewById(R.id.local_read_chapter_hint_layout);
        chapterHintText = v.findViewById(R.id.local_read_chapter_hint_text);
        bottomMenu = v.findViewById(R.id.local_read_bottom_menu);
        chapterSeekBar = v.findViewById(R.id.local_read_chapter_seek_bar);
        nightModeIcon = v.findViewById(R.id.night_mode);
        nightModeText = v.findViewById(R.id.local_read_night_mode_text);
        settingPanel = v.findViewById(R.id.local_read_setting_panel);
        brightnessDecrease = v.findViewById(R.id.local_read_brightness_decrease);
        brightnessIncrease = v.findViewById(R.id.local_read_brightness_increase);
        brightnessSeekBar = v.findViewById(R.id.local_read_brightness_seek_bar);
        systemBrightnessIcon = v.findViewById(R.id.local_read_system_brightness_icon);
        systemBrightnessText = v.findViewById(R.id.local_read_system_brightness_text);
        fontDecrease = v.findViewById(R.id.iv_decrement_font_size);
        fontIncrease = v.findViewById(R.id.iv_increment_font_size);
        fontSeekBar = v.findViewById(R.id.local_read_font_seek_bar);
        fontLayout = v.findViewById(R.id.local_read_font_layout);
        fontNameText = v.findViewById(R.id.local_read_font_name_text);
        fontCoverImage = v.findViewById(R.id.local_read_font_cover_image);
        protectModeView = v.findViewById(R.id.local_read_protect_mode);
        backgroundLayout = v.findViewById(R.id.local_read_background_layout);
        backgroundImage1 = v.findViewById(R.id.background_1);
        backgroundImage2 = v.findViewById(R.id.background_2);
        backgroundImage3 = v.findViewById(R.id.background_3);
        backgroundImage4 = v.findViewById(R.id.background_4);
        backgroundImage5 = v.findViewById(R.id.background_5);
        backgroundImage6 = v.findViewById(R.id.background_6);
        themeLayout = v.findViewById(R.id.local_read_theme_layout);
        theme1 = v.findViewById(R.id.book_theme_1);
        theme2 = v.findViewById(R.id.book_theme_2);
        theme3 = v.findViewById(R.id.book_theme_3);
        themeMore = v.findViewById(R.id.book_theme_4);
        pageModePanel = v.findViewById(R.id.local_read_page_mode_panel);
        fontPanel = v.findViewById(R.id.local_read_font_panel);
        fontPanelBack = v.findViewById(R.id.local_read_font_panel_back);
        fontRecyclerView = v.findViewById(R.id.local_read_font_recycler_view);
        dragLayout = v.findViewById(R.id.local_read_drag_layout);
        dragIndicator = v.findViewById(R.id.local_read_drag_indicator);
    }
}
