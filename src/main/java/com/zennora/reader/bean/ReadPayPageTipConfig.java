package com.zennora.reader.bean;

public class ReadPayPageTipConfig {
    public String pay_chapter_tip;
}
