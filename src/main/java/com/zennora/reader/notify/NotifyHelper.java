package com.zennora.reader.notify;

public class NotifyHelper {
}
