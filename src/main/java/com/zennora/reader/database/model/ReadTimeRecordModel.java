package com.zennora.reader.database.model;

public class ReadTimeRecordModel {
    private int book_id;
    private int chapter_id;
    private long duration;
    private long end_time;
    private int id;
    private int page_style;
    private long start_time;
    private int status;

    public int getBook_id() {
        return book_id;
    }

    public int getChapter_id() {
        return chapter_id;
    }

    public long getDuration() {
        return duration;
    }

    public long getEnd_time() {
        return end_time;
    }

    public int getId() {
        return id;
    }

    public long getStart_time() {
        return start_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static ReadTimeRecordModel create(int id, int chapterId, long startTime, long endTime, long duration, int pageStyle) {
        ReadTimeRecordModel model = new ReadTimeRecordModel();
        model.id = id;
        model.chapter_id = chapterId;
        model.start_time = startTime;
        model.end_time = endTime;
        model.duration = duration;
        model.page_style = pageStyle;
        return model;
    }
}
