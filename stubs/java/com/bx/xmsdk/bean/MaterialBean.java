/*
 * Stand-in for the material-ad SDK (com.bx.xmsdk), which is not served here: one ad material, its placement and what
 * it shows.
 */
package com.bx.xmsdk.bean;

public class MaterialBean {
    public String placeId;
    public String materialPath;
    public String title;
    public String subTitle;
    public String buttonTitle;

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return subTitle;
    }
}
