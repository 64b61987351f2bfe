package com.zennora.reader.helper;

/**
 * The name some callers use for com.zennora.reader.json.JsonConverter.
 */
public class JsonConverter extends com.zennora.reader.json.JsonConverter {
}
