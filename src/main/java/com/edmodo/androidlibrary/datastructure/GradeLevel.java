/*
 * Lists grade levels in ascending order, each paired with its lowercase key string, and returns
 * those keys either all together or as an inclusive range between two keys.
 */
package com.edmodo.androidlibrary.datastructure;

import java.util.ArrayList;
import java.util.List;

public enum GradeLevel {
    PRE_KINDERGARTEN("pre_kindergarten"),
    KINDERGARTEN("kindergarten"),
    FIRST_GRADE("first"),
    SECOND_GRADE("second"),
    THIRD_GRADE("third"),
    FOURTH_GRADE("fourth"),
    FIFTH_GRADE("fifth"),
    SIXTH_GRADE("sixth"),
    SEVENTH_GRADE("seventh"),
    EIGHTH_GRADE("eighth"),
    NINTH_GRADE("ninth"),
    TENTH_GRADE("tenth"),
    ELEVENTH_GRADE("eleventh"),
    TWELFTH_GRADE("twelfth"),
    HIGHER_EDUCATION("higher_education"),
    ADULT("adult"),
    STAFF("staff");

    /**
     * The key can differ from the constant's own name, e.g. FIRST_GRADE has the key "first".
     */
    private final String name;

    private GradeLevel(String name) {
        this.name = name;
    }

    public static List<String> getGradeNames() {
        List<String> grades = new ArrayList<>();

        for (GradeLevel level : GradeLevel.values()) {
            grades.add(level.name);
        }

        return grades;
    }

    /**
     * Finds both keys by declaration order and returns every key between them inclusive, e.g.
     * ("first", "third") gives [first, second, third]. Returns null if either key is unknown or
     * start comes after end. The result is a subList view of a freshly built list.
     */
    public static List<String> getGradeNames(String start, String end) {
        List<String> grades = getGradeNames();
        int startIndex = grades.indexOf(start);
        int endIndex = grades.indexOf(end);

        if (startIndex == -1 || endIndex == -1 || startIndex > endIndex) {
            return null;
        }

        return grades.subList(startIndex, endIndex + 1);
    }
}
