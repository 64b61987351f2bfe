package com.zennora.reader.guide;

public class GuideView {

    public static class GuideBuilder {
    }
}
