package com.zennora.reader.util.channelutils;

public class ChannelUtils {
}
