/*
 * Numbers the text lines of an EditText by widening its left padding before the normal draw, then
 * painting the numbers into the freed margin. The margin is recomputed on every draw from the line
 * count, so it grows as numbers gain digits.
 */
package com.brarenor.txt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The editor. When MainActivity.line is "1" it numbers the text lines in a margin on its left,
 * beside each line's first row; when it is "0" it is a plain EditText.
 */
public class LNeditText extends AppCompatEditText {

    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int padding; // left padding without the margin

    public LNeditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured once, before any margin is added, so the widening never accumulates.
        padding = getPaddingLeft();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean numbers = "1".equals(MainActivity.line);
        numberPaint.set(getPaint());
        numberPaint.setColor(getCurrentTextColor());
        // Margin width is the largest number plus two spaces, measured in the text's own paint,
        // e.g. "120  " for 120 rows.
        int margin = numbers ? padding + (int) numberPaint.measureText(getLineCount() + "  ") : padding;
        // Padding changes only when the margin does, e.g. when the count gains a digit or
        // numbering is switched.
        if (getPaddingLeft() != margin) {
            setPadding(margin, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }
        super.onDraw(canvas);
        Layout layout = getLayout();
        if (numbers) {
            CharSequence text = getText();
            int number = 1;
            for (int row = 0; row < layout.getLineCount(); row++) {
                int start = layout.getLineStart(row);
                // Only a row at the start, or after a newline, begins a text line. Wrapped rows
                // get no number.
                if (start == 0 || text.charAt(start - 1) == '\n') {
                    // getLineBounds returns the row's baseline, which becomes the number's y.
                    canvas.drawText(String.valueOf(number++), padding, getLineBounds(row, null), numberPaint);
                }
            }
        }
    }
}
