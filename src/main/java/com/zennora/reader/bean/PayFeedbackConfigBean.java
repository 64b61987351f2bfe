package com.zennora.reader.bean;

public class PayFeedbackConfigBean {
    public int chapter_num;
}
