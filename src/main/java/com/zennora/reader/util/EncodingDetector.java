package com.zennora.reader.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Guesses the text encoding of a local book file, as a Java charset name.
 * <p>
 * A byte-order mark decides first: EF BB BF is "UTF-8", FE FF or FF FE is "UTF-16" (the
 * decoder reads the mark to pick the byte order). Without a mark the start of the file is
 * checked as UTF-8: pure ASCII or well-formed UTF-8 gives "UTF-8", anything else "GB18030",
 * the Chinese encoding that contains GB2312 and GBK. A missing or unreadable file gives "".
 */
public class EncodingDetector {

    /**
     * How much of the file is examined.
     */
    static final int SAMPLE_SIZE = 64 * 1024;

    public static String detect(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        byte[] buf = new byte[SAMPLE_SIZE];
        int len = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int n;
            while (len < buf.length && (n = in.read(buf, len, buf.length - len)) > 0) {
                len += n;
            }
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return detect(buf, len, len < SAMPLE_SIZE);
    }

    /**
     * complete tells whether the bytes are the whole file; when not, a multi-byte character cut
     * off at the end of the sample still counts as UTF-8.
     */
    static String detect(byte[] data, int len, boolean complete) {
        if (len >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
            return "UTF-8";
        }
        if (len >= 2 && (((data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF)
                || ((data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE))) {
            return "UTF-16";
        }
        return isUtf8(data, len, complete) ? "UTF-8" : "GB18030";
    }

    private static boolean isUtf8(byte[] data, int len, boolean complete) {
        int i = 0;
        while (i < len) {
            int b = data[i] & 0xFF;
            int follow;
            if (b < 0x80) {
                i++;
                continue;
            } else if (b >= 0xC2 && b <= 0xDF) {
                follow = 1;
            } else if (b >= 0xE0 && b <= 0xEF) {
                follow = 2;
            } else if (b >= 0xF0 && b <= 0xF4) {
                follow = 3;
            } else {
                return false;
            }
            if (i + follow >= len) {
                // A sequence running past the data is allowed only at the cut end of a sample.
                if (complete) {
                    return false;
                }
                for (int k = i + 1; k < len; k++) {
                    if ((data[k] & 0xC0) != 0x80) {
                        return false;
                    }
                }
                return true;
            }
            for (int k = 1; k <= follow; k++) {
                if ((data[i + k] & 0xC0) != 0x80) {
                    return false;
                }
            }
            i += follow + 1;
        }
        return true;
    }
}
