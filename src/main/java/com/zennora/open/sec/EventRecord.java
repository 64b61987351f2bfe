package com.zennora.open.sec;

/**
 * One collected value waiting in the report table: the provider's key, the events that triggered it and when.
 */
@TableName("_e")
public class EventRecord {
    @ColumnName(value = "_id", primaryKey = true, autoIncrement = true)
    public long id;
    @ColumnName("tag")
    public String tag;
    @ColumnName("ev")
    public String events;
    @ColumnName("v")
    public String value;
    @ColumnName("ts")
    public long ts;
}
