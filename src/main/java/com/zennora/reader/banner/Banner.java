package com.zennora.reader.banner;

public class Banner {
}
