package com.zennora.reader.wkvideo;

public class VideoDataSource {
}
