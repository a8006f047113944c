package com.fenvetix.calendarapp.app.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * A TextView in the app's custom font. Fonts are read from the assets' fonts folder once and
 * kept for the life of the process.
 */
public class TextViewWithFont extends TextView {

    public static final String DEFAULT_FONT = "Arial.ttf";

    private static final String FONT_FOLDER = "fonts/";

    /**
     * Keyed by font file name and never emptied. Only the synchronized getStaticTypeFace reads or
     * writes it.
     */
    private static final Map<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

    public TextViewWithFont(Context context) {
        super(context);
        // Set after super, so the custom font replaces any typeface that XML attributes or styles
        // gave.
        setTypeface(getStaticTypeFace(context, DEFAULT_FONT));
    }

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getStaticTypeFace(context, DEFAULT_FONT));
    }

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(getStaticTypeFace(context, DEFAULT_FONT));
    }

    /**
     * The typeface of the font file in assets/fonts.
     */
    public static synchronized Typeface getStaticTypeFace(Context context, String fontFile) {
        Typeface typeface = sTypefaces.get(fontFile);
        if (typeface == null) {
            // The asset path is the folder plus the name, e.g. fonts/Arial.ttf. The context is
            // used only the first time each font is loaded.
            typeface = Typeface.createFromAsset(context.getAssets(), FONT_FOLDER + fontFile);
            sTypefaces.put(fontFile, typeface);
        }
        return typeface;
    }
}
