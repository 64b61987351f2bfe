package com.zennora.reader.glide;

public class BlurTransformation {
}
