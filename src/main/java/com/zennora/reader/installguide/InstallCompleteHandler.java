package com.zennora.reader.installguide;

public class InstallCompleteHandler {
}
