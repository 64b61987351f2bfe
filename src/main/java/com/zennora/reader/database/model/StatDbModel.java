package com.zennora.reader.database.model;

public class StatDbModel {
    private long create_time;
    public String data;
    public int id;
    private int status;
}
