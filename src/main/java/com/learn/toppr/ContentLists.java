/*
 * Holds up to three parallel lists that JsonFileReader hands back: names with counts, names with
 * files and labels, or names alone. Each constructor leaves the lists it does not take null, so
 * callers must use the getters that match the constructor used.
 */
package com.learn.toppr;

import java.io.File;
import java.util.List;

public class ContentLists {
    private List<String> names;

    public List<Integer> getCounts() {
        return counts;
    }

    private List<Integer> counts;

    public List<File> getFiles() {
        return files;
    }

    public List<String> getNames() {
        return names;
    }

    public List<String> getLabels() {
        return labels;
    }

    private List<File> files;
    private List<String> labels;

    public ContentLists(List<String> names) {
        this.names = names;
    }

    public ContentLists(List<Integer> counts, List<String> names) {
        this.counts = counts;
        this.names = names;
    }

    public ContentLists(List<File> files, List<String> names, List<String> labels) {
        this.files = files;
        this.names = names;
        this.labels = labels;
    }
}
