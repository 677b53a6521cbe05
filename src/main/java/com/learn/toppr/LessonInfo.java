package com.learn.toppr;

public class LessonInfo {

    String title;
    String url;
    String path;
    String thumbnail;
    String duration;

    /**
     * Stores all five values as given; duration is kept as text, not a number.
     */
    LessonInfo(String title, String url, String path, String thumbnail, String duration) {
        this.title = title;
        this.url = url;
        this.path = path;
        this.thumbnail = thumbnail;
        this.duration = duration;
    }
}
