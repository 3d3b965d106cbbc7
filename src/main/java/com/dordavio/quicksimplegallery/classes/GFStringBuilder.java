package com.dordavio.quicksimplegallery.classes;

/**
 * One shared, reusable character buffer for building strings without new builders. format sets a
 * pattern whose every "%" is filled by the next eat; the text is read back with get() and length().
 * Callers synchronize on instance() around the whole format, eat and read sequence.
 */
public class GFStringBuilder {
    private static final GFStringBuilder sInstance = new GFStringBuilder();

    private char[] mBuffer = new char[256];
    private int mLength = 0;
    private String mPattern = "";
    private int mPatternPosition = 0;

    public static GFStringBuilder instance() {
        return sInstance;
    }

    /**
     * Clears the buffer and copies the pattern up to its first "%".
     */
    public static GFStringBuilder format(String pattern) {
        sInstance.mLength = 0;
        sInstance.mPattern = pattern;
        sInstance.mPatternPosition = 0;
        sInstance.appendPatternUpToPlaceholder();
        return sInstance;
    }

    /**
     * Fills the current "%" with the text and copies the pattern up to the next one.
     */
    public GFStringBuilder eat(String text) {
        append(text);
        // skip the placeholder just filled
        mPatternPosition++;
        appendPatternUpToPlaceholder();
        return this;
    }

    public GFStringBuilder eat(int value) {
        return eat(Integer.toString(value));
    }

    /**
     * The live buffer: only the first length() characters are the text.
     */
    public char[] get() {
        return mBuffer;
    }

    public int length() {
        return mLength;
    }

    private void appendPatternUpToPlaceholder() {
        int placeholder = mPattern.indexOf('%', mPatternPosition);
        int end = placeholder < 0 ? mPattern.length() : placeholder;
        append(mPattern.substring(Math.min(mPatternPosition, end), end));
        mPatternPosition = end;
    }

    private void append(String text) {
        if (mLength + text.length() > mBuffer.length) {
            char[] bigger = new char[Math.max(mBuffer.length * 2, mLength + text.length())];
            System.arraycopy(mBuffer, 0, bigger, 0, mLength);
            mBuffer = bigger;
        }
        text.getChars(0, text.length(), mBuffer, mLength);
        mLength += text.length();
    }
}
