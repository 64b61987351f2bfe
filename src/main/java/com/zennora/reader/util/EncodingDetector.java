package com.zennora.reader.util;

public class EncodingDetector {
}
