package com.zennora.reader.database.model;

public class BookVolumeModel {
    public int id;
    public String name;
    public int seq_id;
}
