package com.zennora.reader.stat;

/**
 * The item codes of the places ClickStatManager counts.
 */
public enum StatCode implements StatisticsPosition {
    AUTO_BUY("wkr2801"),
    BOOK_HISTORY("wkr1401"),
    BOOKSHELF_BOOK_CLICK("wkr102"),
    BROWSE_HISTORY("wkr40112"),
    CATEGORY_BOOK_ITEM("wkr1803"),
    EXPLORE_CATEGORY("wkr9101"),
    EXPLORE_RANK("wkr9102"),
    EXPLORE_RECOMMEND_BOOK("wkr9103"),
    FREE_XSMF("wkr13001"),
    FREE_MFXS("wkr13002"),
    FREE_MJXZ("wkr13003"),
    FREE_MFXSB("wkr13004"),
    RECOMMEND_END("wkr3201"),
    SHELF_BANNER("wkr101"),
    TOPIC("wkr1201"),
    TOPIC_LIST("wkr1202");

    public final String code;

    StatCode(String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }
}
