package com.zennora.reader.bean;

public class ColorConf {
}
