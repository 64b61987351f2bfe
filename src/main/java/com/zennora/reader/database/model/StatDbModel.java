package com.zennora.reader.database.model;

public class StatDbModel {
    public String data;
    public int id;
}
