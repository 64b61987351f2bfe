package com.zennora.reader.event;

/**
 * Posted when the preloaded books have been unpacked.
 */
public class PreloadBooksDecompressedEvent {
}
