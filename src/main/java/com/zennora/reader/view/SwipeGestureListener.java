package com.zennora.reader.view;

public class SwipeGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
}
