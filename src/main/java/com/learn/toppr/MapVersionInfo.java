/*
 * Holds the five strings that name a map and its version, in package-visible fields read directly;
 * nothing is checked, so null or empty values pass through as given.
 */
package com.learn.toppr;

public class MapVersionInfo {

    String appVersion;
    String language;
    String syllabus;
    String jsonName;
    String jsonVersionName;

    /**
     * Stores all five values as given.
     */
    MapVersionInfo(String appVersion, String language, String syllabus, String jsonName, String jsonVersionName) {
        this.appVersion = appVersion;
        this.language = language;
        this.syllabus = syllabus;
        this.jsonName = jsonName;
        this.jsonVersionName = jsonVersionName;
    }
}
