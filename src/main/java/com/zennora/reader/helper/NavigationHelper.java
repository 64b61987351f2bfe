package com.zennora.reader.helper;

public class NavigationHelper {
}
