package com.zennora.reader.view.animation;

public class AnimationProvider {
}
