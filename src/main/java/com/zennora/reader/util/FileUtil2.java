package com.zennora.reader.util;

public class FileUtil2 {
}
