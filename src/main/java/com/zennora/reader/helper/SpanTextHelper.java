package com.zennora.reader.helper;

public class SpanTextHelper {
}
