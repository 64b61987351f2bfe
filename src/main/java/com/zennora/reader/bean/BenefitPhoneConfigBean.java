package com.zennora.reader.bean;

public class BenefitPhoneConfigBean {
    public String url;
}
