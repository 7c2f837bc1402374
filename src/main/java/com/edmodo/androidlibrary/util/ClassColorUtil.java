/*
 * Maps a class color to one of ten fixed names, looked up either by color resource ID or by hex
 * string. Both tables are filled once in the static initializer, and both lookups return null for
 * an unknown key.
 */
package com.edmodo.androidlibrary.util;

import com.edmodo.androidlibrary.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for the class colors.
 */
public class ClassColorUtil {
    /**
     * Returns the color name for the given color resource ID.
     */
    public static String getColorName(int colorId) {
        return COLOR_MAP.get(colorId);
    }

    /**
     * Returns the color name for the given hex color.
     */
    public static String getColorName(String hexColorId) {
        // The match is exact and case-sensitive and needs the leading '#': "#cc3333" gives "red",
        // while "#CC3333" and "cc3333" give null.
        return HEX_COLOR_MAP.get(hexColorId);
    }

    private static final Map<Integer, String> COLOR_MAP = new HashMap<>();
    private static final Map<String, String> HEX_COLOR_MAP;

    static {
        // Each resource entry here has a matching hex entry below with the same name, so both
        // lookups give the same result for a color.
        COLOR_MAP.put(R.color.class_color_red, "red");
        COLOR_MAP.put(R.color.class_color_dark_orange, "dark_orange");
        COLOR_MAP.put(R.color.class_color_blue, "blue");
        COLOR_MAP.put(R.color.class_color_light_green, "light_green");
        COLOR_MAP.put(R.color.class_color_pink, "pink");
        COLOR_MAP.put(R.color.class_color_teal, "teal");
        COLOR_MAP.put(R.color.class_color_purple, "purple");
        COLOR_MAP.put(R.color.class_color_dark_green, "dark_green");
        COLOR_MAP.put(R.color.class_color_gray, "gray");
        COLOR_MAP.put(R.color.class_color_yellow, "yellow");

        // Assigned inside the static block rather than at declaration, which the final field
        // allows because this block runs once when the class loads.
        HEX_COLOR_MAP = new HashMap<>();
        HEX_COLOR_MAP.put("#cc3333", "red");
        HEX_COLOR_MAP.put("#dd5511", "dark_orange");
        HEX_COLOR_MAP.put("#3366cc", "blue");
        HEX_COLOR_MAP.put("#329262", "light_green");
        HEX_COLOR_MAP.put("#dd4477", "pink");
        HEX_COLOR_MAP.put("#22aa99", "teal");
        HEX_COLOR_MAP.put("#6633cc", "purple");
        HEX_COLOR_MAP.put("#109618", "dark_green");
        HEX_COLOR_MAP.put("#627487", "gray");
        HEX_COLOR_MAP.put("#d6ae00", "yellow");
    }
}
