package com.zennora.reader.mvp.model;

public class RedpactReaderBean {
}
