/*
 * Extends SpannableStringBuilder with chaining appends that attach one or more spans to just the
 * text being added, plus helpers to span every occurrence of a substring or to wrap a whole
 * string. Spans set through the private setSpan helper use the flag held in this object, which
 * defaults to SPAN_EXCLUSIVE_EXCLUSIVE and can be changed with setFlag before later appends. The
 * static spanText helpers always use exclusive-exclusive.
 */
package com.dordavio.quicksimplegallery.classes;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

public class Spanny extends SpannableStringBuilder {

    private int flag = SPAN_EXCLUSIVE_EXCLUSIVE;

    public Spanny() {
        super("");
    }

    public Spanny(CharSequence text) {
        super(text);
    }
    
    public Spanny(CharSequence text, Object o) {
        super(text);
        setSpan(o, 0, text.length());
    }

    /**
     * Each span covers the whole initial text.
     */
    public Spanny(CharSequence text, Object... o) {
        super(text);
        for (Object obj : o) {
            setSpan(obj, 0, length());
        }
    }

    public Spanny append(CharSequence text, Object... o) {
        super.append(text);
        for (Object obj : o) {
            // length() is read after appending, so length() - text.length() is where the new text
            // starts: appending "cd" to "ab" spans 2..4.
            setSpan(obj, length() - text.length(), length());
        }
        return this;
    }
    
    public Spanny append(CharSequence text, Object o) {
        super.append(text);
        setSpan(o, length() - text.length(), length());
        return this;
    }
    
    /**
     * Chosen when the argument's static type is ImageSpan; the span covers only the inserted dot:
     * appending "ab" to text of length 5 adds ".ab" at 5..8 and puts the image on 5..6.
     */
    public Spanny append(CharSequence text, ImageSpan o) {
    	CharSequence imageTxt = "." + text; // The dot is replaced by the image
        super.append(imageTxt);
        setSpan(o, length() - imageTxt.length(), length() - imageTxt.length() + 1);
        return this;
    }

    public Spanny append(CharSequence text) {
        super.append(text);
        return this;
    }
    
    @Deprecated
    public Spanny appendText(CharSequence text) {
        super.append(text);
        return this;
    }

    /**
     * Affects only spans set afterwards; spans already set keep their flag.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    private void setSpan(Object o, int start, int end) {
        // Applies the span using the current flag
        setSpan(o, start, end, flag);
    }

    /**
     * Iterate the CharSequence for every match on it and sets a span
     */
    public Spanny findAndSpan(CharSequence what, GetSpan spanToSet) {
        boolean lookForward = true;
        int indexForward = 0;

        while (lookForward) {
            // Searches from just past the previous match, so matches never overlap: finding "aa"
            // in "aaa" spans only 0..2. getSpan is called for each match because setting an
            // already attached span object again moves it instead of adding a copy.
            indexForward = toString().indexOf(what.toString(), indexForward);
            if (indexForward != -1) {
                int start = indexForward;
                int end = indexForward + what.length();
                setSpan(spanToSet.getSpan(), start, end);
                indexForward = indexForward + what.length();
            } else {
                lookForward = false;
            }
        }
        return this;
    }

    /**
     * Interface used to return the correct span used on findAndSpan method
     */
    public interface GetSpan {

        /**
         * Must return the Span object
         */
        Object getSpan();
    }

    /**
     * Static method to span some text
     */
    public static SpannableString spanText(CharSequence text, Object... o) {
        SpannableString spanString = new SpannableString(text);
        for (Object object: o) {
            spanString.setSpan(object, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanString;
    }

    /**
     * Static method to span some text
     */
    public static SpannableString spanText(CharSequence text, Object span) {
        SpannableString spanString = new SpannableString(text);
        spanString.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }
}
