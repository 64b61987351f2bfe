package com.zennora.reader.data;

import com.zennora.reader.database.ModelTable;
import com.zennora.reader.database.StoreHelper;
import com.zennora.reader.database.model.ThemeBookClassifyModel;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;

import java.util.List;

import static com.zennora.reader.database.ModelTable.args;

/**
 * The reader themes the server sent, and the theme the reader chose.
 */
public class ThemeResourceManager {

    private static final ModelTable<ThemeClassifyResourceModel> THEME = new ModelTable<>("theme", ThemeClassifyResourceModel.class, "id", false);
    private static final ModelTable<ThemeBookClassifyModel> CHOICE = new ModelTable<>("theme_choice", ThemeBookClassifyModel.class, "_id", true);

    private static volatile ThemeResourceManager instance;

    private final StoreHelper helper = new StoreHelper("theme.db", new ModelTable<?>[]{THEME, CHOICE});

    public static ThemeResourceManager getInstance() {
        if (instance == null) {
            synchronized (ThemeResourceManager.class) {
                if (instance == null) {
                    instance = new ThemeResourceManager();
                }
            }
        }
        return instance;
    }

    public ThemeClassifyResourceModel getTheme(int themeId) {
        return THEME.queryOne(helper.getWritableDatabase(), "id=?", args(themeId), null);
    }

    public List<ThemeClassifyResourceModel> getThemeList() {
        return THEME.query(helper.getWritableDatabase(), null, null, "id", null);
    }

    public long saveTheme(ThemeClassifyResourceModel theme) {
        return THEME.save(helper.getWritableDatabase(), theme);
    }

    /**
     * Keeps the choice as the only one.
     */
    public long saveBookTheme(ThemeBookClassifyModel choice) {
        helper.getWritableDatabase().delete(CHOICE.name, null, null);
        return CHOICE.insert(helper.getWritableDatabase(), choice);
    }
}
