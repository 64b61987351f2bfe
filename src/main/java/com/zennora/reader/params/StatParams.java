package com.zennora.reader.params;

public class StatParams {
}
