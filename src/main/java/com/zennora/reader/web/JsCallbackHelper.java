package com.zennora.reader.web;

public class JsCallbackHelper {
}
