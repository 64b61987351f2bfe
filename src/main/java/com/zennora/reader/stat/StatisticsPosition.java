package com.zennora.reader.stat;

public class StatisticsPosition {
}
