package com.zennora.reader.k;

public class SwitchFragmentBus {
}
