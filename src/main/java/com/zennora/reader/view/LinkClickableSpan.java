package com.zennora.reader.view;

public class LinkClickableSpan extends android.text.style.ClickableSpan {
}
