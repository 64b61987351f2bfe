package com.zennora.reader.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The encoding guess a local book is opened with, and the colour fade of the shelf's header.
 */
public class EncodingRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(byte[] data) throws IOException {
        File file = folder.newFile();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    @Test
    public void byteOrderMarksDecide() throws IOException {
        assertEquals("UTF-8", EncodingDetector.detect(write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'a'})));
        assertEquals("UTF-16", EncodingDetector.detect(write(new byte[]{(byte) 0xFF, (byte) 0xFE, 'a', 0})));
        assertEquals("UTF-16", EncodingDetector.detect(write(new byte[]{(byte) 0xFE, (byte) 0xFF, 0, 'a'})));
    }

    @Test
    public void chineseTextTellsUtf8FromGbk() throws IOException {
        String text = "第一章 开始\n天色已晚。";
        assertEquals("UTF-8", EncodingDetector.detect(write(text.getBytes(Charset.forName("UTF-8")))));
        assertEquals("GB18030", EncodingDetector.detect(write(text.getBytes(Charset.forName("GBK")))));
        assertEquals("UTF-8", EncodingDetector.detect(write("chapter one".getBytes("US-ASCII"))));
    }

    @Test
    public void aCharacterCutByTheSampleEndStillCountsAsUtf8() {
        byte[] utf8 = "章".getBytes(Charset.forName("UTF-8"));
        byte[] cut = Arrays.copyOf(utf8, 2);
        assertEquals("UTF-8", EncodingDetector.detect(cut, cut.length, false));
        // The same bytes as a whole file are a broken character.
        assertEquals("GB18030", EncodingDetector.detect(cut, cut.length, true));
    }

    @Test
    public void missingFileGivesNoEncoding() {
        assertEquals("", EncodingDetector.detect(new File(folder.getRoot(), "none.txt")));
        assertEquals("", EncodingDetector.detect(null));
    }

    @Test
    public void gradientFadesTheAlphaOnly() {
        int color = 0xFF336699;
        assertEquals(0x80336699, ColorUtil.getGradientColor(color, 0.5f, true));
        // From the colour rather than from transparent: at ratio 0 the colour is whole.
        assertEquals(0xFF336699, ColorUtil.getGradientColor(color, 0f, false));
        // Ratios past the ends are held at them.
        assertEquals(0xFF336699, ColorUtil.getGradientColor(color, 3f, true));
    }
}
