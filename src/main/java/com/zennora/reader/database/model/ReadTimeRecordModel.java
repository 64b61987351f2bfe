package com.zennora.reader.database.model;

public class ReadTimeRecordModel {
    private int book_id;
    private int chapter_id;
    private long duration;
    private long end_time;
    private int id;
    private int start_time;
    private int status;

    public int getStart_time() {
        return start_time;
    }

    public int getId() {
        return id;
    }

    public int getBook_id() {
        return book_id;
    }

    public long getDuration() {
        return duration;
    }

    public long getEnd_time() {
        return end_time;
    }

    public int getChapter_id() {
        return chapter_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static ReadTimeRecordModel create(int arg0, int arg1, long arg2, long arg3, long arg4, int arg5) {
        // TODO
        return null;
    }
}
