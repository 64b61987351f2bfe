package com.zennora.reader.op;

public class OpDataManager {
}
