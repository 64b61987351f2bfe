package com.zennora.reader.wkvideo;

public interface VideoUserAction {
}
