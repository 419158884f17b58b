/*
 * Predicts how text will wrap in a TextView before it is set, and turns views and bitmaps into
 * images and Base64 strings. The public breakText uses the private recursive overload to split the
 * text at newlines and fill each line greedily by measured width, backing up to word boundaries.
 * It then trims trailing empty lines and merges neighbouring lines that fit together. Each line is
 * stored as a start and end offset pair into the original text; getLineCount and getTextViewHeight
 * pass a fresh list and use only the count.
 */
package pelmelin.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PaintUtils {

    public final static String TAG = "PaintUtils";

    /**
     * Get the required height of a TextView before the setText.
     */
    public static int getTextViewHeight(TextView textView, String text) {
        // Height is both vertical paddings plus one line height per predicted line: padding 8 and
        // 8, line height 20 and 3 lines give 76.
        int lineCount = getLineCount(textView, text);
        return textView.getPaddingTop() +
                textView.getPaddingBottom() +
                (int) Math.floor(textView.getLineHeight() * lineCount);
    }

    /**
     * Get the number of line that will be used by a TextView before the setText
     */
    public static int getLineCount(TextView textView, String text) {

        TextPaint paint = textView.getPaint();
        // Wrapping width is the view's current width minus its total horizontal padding, so the
        // view must already be laid out for the count to mean anything.
        int width = textView.getWidth()
                - textView.getTotalPaddingLeft()
                - textView.getTotalPaddingRight();

        List<Integer> intervals = new ArrayList<Integer>();
        return breakText(text, paint, width, intervals);
    }

    public static int getLineCount(TextPaint paint, String text, int width) {
        List<Integer> intervals = new ArrayList<Integer>();
        return breakText(text, paint, width, intervals);
    }

    private static int breakText(String text, TextPaint paint, int width, List<Integer> intervals, int offset) {
        // Newlines are handled first by recursion: a leading newline records an empty line and
        // counts it, and any other newline splits the text into two pieces that are measured
        // separately, with offset keeping every interval relative to the original string.
        int newLinePosition = text.indexOf('\n');

        if (newLinePosition == 0) {
            intervals.add(offset);
            intervals.add(offset);
            return breakText(text.substring(1), paint, width, intervals, offset + 1) + 1;
        } else if (newLinePosition != -1) {
            return breakText(text.substring(0, newLinePosition), paint, width, intervals, offset)
                	+ breakText(text.substring(newLinePosition + 1), paint, width, intervals, offset + newLinePosition + 1);
        }

        char[] textAsChars = text.toCharArray();
        float[] measures = new float[1];

        int len = text.length();

        int pos = 0, prePos;
        int lineCount = 0;

        // Each pass lays out one line: skip leading spaces, ask the paint how many characters fit
        // in width, then move the break back to a word boundary.
        while (pos < len) {
            // Ignore any leading space at the beginning of the line
            while (pos < textAsChars.length && textAsChars[pos] == ' ')
                pos++;
            prePos = pos;
            intervals.add(offset + pos);
            // TextPaint.breakText measures forward from pos and returns how many characters fit
            // within width.
            int charsWrittenInLine = paint.breakText(text, pos, len, true, width, measures);
            pos += charsWrittenInLine;

            if (pos != len) {
                if (pos < textAsChars.length) {
                    // When the break lands on a space, the spaces before it are dropped from the
                    // line's end.
                    if (textAsChars[pos] == ' ') {
                        // We break on a space character. Ignore it.
                        while (pos > prePos && textAsChars[pos - 1] == ' ')
                            pos--;
                    } else {
                        if (textAsChars[pos] != ' ') {
                            // For "hello world" with eight characters fitting, pos lands on 'r' at
                            // 8; the backward scan stops just after the space at 6, so the line
                            // ends at 6 and the next begins with "world". If the line has no space
                            // at all, the word is cut at the measured position.
                            int prePos2 = pos;
                            // We need to break on a space character to avoid breaking the word.
                            while (pos > prePos && textAsChars[pos-1] != ' ')
                                pos--;
                            // If we haven't found any space character, just keep the current position
                            if (pos == prePos)
                                pos = prePos2;
                        }
                    }
                } else
                    pos = textAsChars.length;

                // When nothing fits and an earlier line exists, the start just added is removed
                // and the previous line's end grows by one character; on the first line pos is
                // pushed one character ahead instead, so the loop keeps advancing in both cases.
                if (pos == prePos && lineCount > 0) {
                    // Nothing fits on this line: drop its start and extend the previous interval by one character
                    intervals.remove(intervals.size() - 1);
                    intervals.set(intervals.size() - 1, intervals.get(intervals.size() - 1) + 1);
                    pos++;
                } else {
                    if (pos == prePos)
                        pos++;
                    intervals.add(offset + pos);
                    lineCount++;
                }

            } else { // We reach the end of the string
                // At the end of the text, trailing spaces are trimmed; a line that trimming leaves
                // empty ends at its own start.
                while (pos >= prePos && textAsChars[pos-1] == ' ')
                    pos--;

                if(pos > prePos){
                    intervals.add(offset + pos);
                }
                else {
                    intervals.add(offset + prePos);
                }
                lineCount++;
                break;
            }
        }

        return lineCount;
    }

    public static int breakText(String text, TextPaint paint, int width, List<Integer> intervals) {
        int lineCount = breakText(text, paint, width, intervals, 0);


        /* Remove all the empty lines at the end */
        for (int i = intervals.size() / 2 - 1; i >= 0; i--) {
            // Walks the pairs from the last one backwards and drops each pair whose start equals
            // its end, stopping at the first line that has text.
            if (intervals.get(2*i).equals(intervals.get(2*i + 1))) {
                intervals.remove(2 * i + 1);
                intervals.remove(2 * i);
                lineCount--;
            } else {
                break;
            }
        }

        /* Merge a line with the next one while their combined text fits in the width */
        int i = 0;
        while (i < lineCount - 1) {
            // Two lines merge only when no newline lies between them and the whole span from the
            // first start to the second end measures narrower than width. The index does not
            // advance after a merge, so the grown line can absorb further lines.
            if (text.substring(intervals.get(2*i + 1), intervals.get(2*(i+1))).indexOf('\n') == -1
                    && paint.measureText(text, intervals.get(2*i), intervals.get(2*(i+1) + 1)) < width) {
                intervals.set(2*i + 1, intervals.get(2*(i+1) + 1));
                intervals.remove(2*(i+1) + 1);
                intervals.remove(2*(i+1));
                lineCount--;
            } else {
                i++;
            }
        }

        // Empty text yields no intervals, so one empty line at offset 0 is reported.
        if(lineCount == 0) {
            intervals.add(0);
            intervals.add(0);
            lineCount = 1;
        }

        return lineCount;
    }

    public static Bitmap loadBitmapFromView(View view) {
        int height = view.getHeight();
        int width = view.getWidth();

        // The bitmap takes the view's current size, so a zero width or height makes createBitmap
        // throw; the view is laid out at the origin before it is drawn.
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        view.layout(0, 0, width, height);
        view.draw(canvas);

        return newBitmap;
    }

    public static String encodeToBase64(Bitmap myBitmap){
        if (myBitmap == null)
            return "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int height = myBitmap.getWidth() * myBitmap.getHeight();
        int max_height = 256 * 256;

        // JPEG quality falls with the square root of the pixel count relative to 256×256. A
        // 512×512 bitmap has 4 times as many pixels, so the root is 2 and quality is 50; anything
        // up to 65536 pixels, including zero, is capped at 100.
        double sqrt = Math.sqrt(((double) height / max_height));

        // JPEG quality must stay within 0..100
        myBitmap.compress(Bitmap.CompressFormat.JPEG, Math.min(100, (int) (1.0 / sqrt * 100.0)), baos );

        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    public static Bitmap decodeBase64(String input) {
        // Expects standard Base64 as written by encodeToBase64; the result is null when the bytes
        // are not a decodable image.
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }
}
