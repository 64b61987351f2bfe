package com.zennora.reader.dialog.popup;

/**
 * One row of a popup list: an id, the text shown, an optional value and an optional icon.
 */
public class BatchNumItem {
    private int id;
    private String name;
    private String value;
    private int iconRes;

    public BatchNumItem() {
    }

    public BatchNumItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
}
