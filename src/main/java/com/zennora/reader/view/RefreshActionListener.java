package com.zennora.reader.view;

public abstract class RefreshActionListener {
}
