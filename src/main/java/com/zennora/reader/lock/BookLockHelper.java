package com.zennora.reader.lock;

public class BookLockHelper {
}
