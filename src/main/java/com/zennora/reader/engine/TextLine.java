package com.zennora.reader.engine;

/**
 * One laid-out row of a page: its text and where it sits in its paragraph. The link and underline
 * ranges are row-relative character indices, -1 when the row has none.
 */
public class TextLine {
    public String text;
    public boolean isTitle;
    public boolean isParagraphStart;
    // the row holds the rest of its paragraph
    public boolean isParagraphEnd;
    // set once the paragraph has been laid out, on its last row
    public boolean paragraphEnd;
    public int linkStart;
    public int linkEnd;
    public int underlineStart;
    public int underlineEnd;
    public String linkAction;
    public String linkColor;
    public boolean insertHeadAfter;
    public boolean insertHeadBefore;

    public TextLine(String text, boolean isTitle, boolean isParagraphStart, boolean isParagraphEnd,
                    int linkStart, int linkEnd, int underlineStart, int underlineEnd) {
        this.text = text;
        this.isTitle = isTitle;
        this.isParagraphStart = isParagraphStart;
        this.isParagraphEnd = isParagraphEnd;
        this.linkStart = linkStart;
        this.linkEnd = linkEnd;
        this.underlineStart = underlineStart;
        this.underlineEnd = underlineEnd;
    }
}
