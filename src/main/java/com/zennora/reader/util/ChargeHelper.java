package com.zennora.reader.util;

public class ChargeHelper {
}
