package com.zennora.reader.view.helper;

public class EpubSubscribeHelper {
}
