package com.fenvetix.calendarapp.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;

/**
 * Helpers for styled text.
 */
public class RichTextUtils {

    /**
     * Turns one span into another, e.g. a URLSpan into a span with its own click handling.
     */
    public interface SpanConverter<A, B> {
        B convert(A span);
    }

    /**
     * Returns a copy of the text in which every span of the given type is replaced by the
     * converted span, over the same range and with the same flags. The original is not changed.
     */
    public static <A, B> CharSequence replaceAll(CharSequence original, Class<A> sourceType,
            SpanConverter<A, B> converter) {
        // Copies the text and its spans, so the original is left unchanged.
        SpannableString result = new SpannableString(original);
        // The spans are collected before any are replaced, so converted spans are not visited
        // again, even if B is a subtype of A.
        A[] spans = result.getSpans(0, result.length(), sourceType);
        for (A span : spans) {
            int start = result.getSpanStart(span);
            int end = result.getSpanEnd(span);
            int flags = result.getSpanFlags(span);
            // Range and flags are read before removal, because they are gone once the span is
            // removed.
            result.removeSpan(span);
            result.setSpan(converter.convert(span), start, end, flags);
        }
        return result;
    }
}
