package com.zennora.data.open;

public class WKDataExt {
}
