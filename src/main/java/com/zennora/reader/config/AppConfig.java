package com.zennora.reader.config;

public class AppConfig {
}
