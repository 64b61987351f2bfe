package com.zennora.reader.guide;

public enum ShapeType {
}
