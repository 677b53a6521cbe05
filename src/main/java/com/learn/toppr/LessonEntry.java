/*
 * Holds one lesson as three strings in package-visible fields that callers read directly, with no
 * getters or checks.
 */
package com.learn.toppr;

public class LessonEntry {

    String date;
    String size;
    String path;

    /**
     * One lesson of a map: its date and size as text and its video path relative to the content
     * folder.
     */
    LessonEntry(String date, String size, String path) {
        this.date = date;
        this.size = size;
        this.path = path;
    }
}
