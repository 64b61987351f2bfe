package com.zennora.reader.ad.bases.openbase;

public class AdImage {
    private String imageUrl;

    public AdImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
