package com.zennora.reader.view;

public class RankExplainPopup extends android.widget.PopupWindow {
}
