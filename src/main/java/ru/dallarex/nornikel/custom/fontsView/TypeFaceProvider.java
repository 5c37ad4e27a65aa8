/*
 * Loads Typefaces from font files under assets/fonts and keeps each in a static map keyed by file
 * name, so later calls with the same name return the cached instance.
 */
package ru.dallarex.nornikel.custom.fontsView;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from assets/fonts, each made once and then taken from the cache.
 */
public class TypeFaceProvider {

    private static final String FONTS_DIR = "fonts/";

    private static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * The lookup and the put run under one class-wide lock, so two threads never create the same
     * font twice. For fontName "a.ttf" the asset path is "fonts/a.ttf".
     */
    public static synchronized Typeface getTypeFace(Context context, String fontName) {
        Typeface typeface = cache.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), FONTS_DIR + fontName);
            cache.put(fontName, typeface);
        }
        return typeface;
    }
}
