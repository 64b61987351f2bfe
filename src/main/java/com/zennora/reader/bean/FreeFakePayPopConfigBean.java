package com.zennora.reader.bean;

public class FreeFakePayPopConfigBean {
    public int max_show_times;
    public String page_tip;
    public int pop_chapter_gap;
    public int pop_count_down_time;
    public String pop_main_title;
    public String pop_sub_content;
    public String pop_sub_title;
}
