package com.zennora.reader.common;

public class AutoBuyChecker {
}
