package com.zennora.reader.bean;

public class SearchNoDataBean extends SearchIndexObject {
}
