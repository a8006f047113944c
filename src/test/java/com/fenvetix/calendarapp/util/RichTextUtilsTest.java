/*
 * Checks that RichTextUtils.replaceAll swaps every span of the given class for the span its
 * converter returns, at the same start, end and flags, and leaves the text and the other spans
 * alone.
 */
package com.fenvetix.calendarapp.util;

import static org.junit.Assert.assertEquals;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RichTextUtilsTest {

    /**
     * A URLSpan subclass, so the replaced links are still found by a URLSpan query but can be told
     * apart from the originals by their class.
     */
    static class AppLink extends URLSpan {
        AppLink(String url) {
            super(url);
        }
    }

    @Test
    public void everyLinkIsReplacedInPlaceAndOtherSpansStay() {
        SpannableString text = new SpannableString("Read more or ask a nurse");
        text.setSpan(new URLSpan("https://a.example/more"), 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Covers "ask a nurse", characters 13 to 24 of the 24-character text, with flags that
        // differ from the first link's so that keeping the flags can be checked.
        text.setSpan(new URLSpan("https://a.example/nurse"), 13, 24, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Style 1 is bold; this span overlaps the first link and must survive untouched.
        text.setSpan(new StyleSpan(1), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spanned result = (Spanned) RichTextUtils.replaceAll(text, URLSpan.class,
                new RichTextUtils.SpanConverter<URLSpan, AppLink>() {
                    @Override
                    public AppLink convert(URLSpan span) {
                        return new AppLink(span.getURL());
                    }
                });

        URLSpan[] links = result.getSpans(0, result.length(), URLSpan.class);
        // Exactly two links means the originals were removed, not left beside their replacements.
        assertEquals(2, links.length);
        for (URLSpan link : links) {
            assertEquals(AppLink.class, link.getClass());
        }
        AppLink nurse = result.getSpans(13, 24, AppLink.class)[0];
        assertEquals("https://a.example/nurse", nurse.getURL());
        assertEquals(13, result.getSpanStart(nurse));
        assertEquals(24, result.getSpanEnd(nurse));
        assertEquals(Spannable.SPAN_EXCLUSIVE_INCLUSIVE, result.getSpanFlags(nurse));
        assertEquals(1, result.getSpans(0, result.length(), StyleSpan.class).length);
        assertEquals("Read more or ask a nurse", result.toString());
    }
}
