/*
 * Stand-in for the TradPlus ad SDK (com.tradplus.ads), which is not served here: what the SDK tells about a filled ad,
 * the network that filled it and the size of its image.
 */
package com.tradplus.ads.base.bean;

public class TPAdInfo {
    public String adSourceName;
    public int width;
    public int height;
}
