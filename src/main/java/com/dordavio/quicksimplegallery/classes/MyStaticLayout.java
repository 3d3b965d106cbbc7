/*
 * Static text layout that forwards its three constructors to StaticLayout and overrides the
 * per-draw line range, so every line is drawn rather than only those inside the canvas clip.
 */
package com.dordavio.quicksimplegallery.classes;

import android.graphics.Canvas;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public class MyStaticLayout extends StaticLayout {
    public MyStaticLayout(CharSequence text, TextPaint paint, int width, Alignment align, float spacingmult, float spacingadd, boolean includepad) {
        super(text, paint, width, align, spacingmult, spacingadd, includepad);
    }

    public MyStaticLayout(CharSequence source, int bufstart, int bufend, TextPaint paint, int outerwidth, Alignment align, float spacingmult, float spacingadd, boolean includepad) {
        super(source, bufstart, bufend, paint, outerwidth, align, spacingmult, spacingadd, includepad);
    }

    public MyStaticLayout(CharSequence source, int bufstart, int bufend, TextPaint paint, int outerwidth, Alignment align, float spacingmult, float spacingadd, boolean includepad, TextUtils.TruncateAt ellipsize, int ellipsizedWidth) {
        super(source, bufstart, bufend, paint, outerwidth, align, spacingmult, spacingadd, includepad, ellipsize, ellipsizedWidth);
    }

    /**
     * Packs start into the high 32 bits and end into the low 32; start 0 and end 4 give 4. Because
     * end is sign-extended when widened, it must be non-negative or it overwrites the high half.
     */
    public static long packRangeInLong(int start, int end) {
        return (((long) start) << 32) | end;
    }

    // Always draws every line, ignoring the canvas clip bounds
    @Override
    public long getLineRangeForDraw(Canvas canvas) {
        return packRangeInLong(0, getLineCount() - 1);
    }
}
