package com.zennora.reader.event;

/**
 * Posted when a reader banner ad was put in stock.
 */
public class ReadBannerStockEven {
}
