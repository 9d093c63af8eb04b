package com.torremex.www.wish.utils;

import android.graphics.Color;

/**
 * Colour ints used at runtime, where a colour resource is not at hand (dialog builders, tints,
 * spans and gradients). They follow the palette in res/values/colors.xml.
 */
public class Colors {
    // colorPrimaryDark
    public static int primaryColor = Color.parseColor("#415168");
    public static int themeColor = Color.parseColor("#415168");
    public static int tintColor = Color.parseColor("#415168");
    public static int defaultColor = Color.parseColor("#415168");
    // colorAccent
    public static int highlightColor = Color.parseColor("#E0457B");
    // gray
    public static int grayColor = Color.parseColor("#9E9E9E");
    public static int dividerColor = Color.parseColor("#9E9E9E");
    // The light gray the other dialogs and the menu icons use
    public static int dialogColor = Color.parseColor("#b7b7bc");
    public static int fieldTintColor = Color.parseColor("#b7b7bc");
}
