package com.zennora.reader.view.loadinghelper;

public class LoadingListeners {
}
