package com.zennora.reader.bean;

public class BenefitActivityConfigBean {
    public String benefit_activity_icon;
    public String benefit_activity_name;
    public String benefit_activity_name_icon;
    public String benefit_activity_slogan;
    public String benefit_activity_url;
    public String slogan_end_time;
    public String slogan_start_time;
}
