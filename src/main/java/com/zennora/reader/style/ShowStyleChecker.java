package com.zennora.reader.style;

public class ShowStyleChecker {
}
