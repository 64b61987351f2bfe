package com.zennora.open.sec;

import java.util.zip.CRC32;

/**
 * A device id is its value followed by the value's CRC32 in eight hex digits, so a damaged copy is told apart.
 */
final class UdidCodec {

    /**
     * Returns the value, or null when the id is damaged.
     */
    static String parse(String udid) {
        if (udid == null || udid.length() <= 8) {
            return null;
        }
        String value = udid.substring(0, udid.length() - 8);
        CRC32 crc = new CRC32();
        crc.update(value.getBytes(java.nio.charset.Charset.forName("UTF-8")));
        return String.format("%08x", crc.getValue()).equalsIgnoreCase(udid.substring(udid.length() - 8)) ? value : null;
    }
}
