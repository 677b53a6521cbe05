/*
 * Holds four lists of lesson data side by side. The getters return the stored lists themselves, so
 * a change made through one getter is seen by every holder of the index.
 */
package com.learn.toppr;

import java.util.List;

/**
 * Lesson index built by buildVideoIndex. The four lists are filled in one pass, so index i refers
 * to the same lesson in each.
 */
public class VideoIndex {
    private List<String> labels;
    private List<String> paths;
    private List<String> sizes;
    private List<String> dates;

    public List<String> getLabels() {
        return labels;
    }

    public List<String> getPaths() {
        return paths;
    }

    public List<String> getSizes() {
        return sizes;
    }

    public List<String> getDates() {
        return dates;
    }

    /**
     * The lists are kept as passed, not copied, and nothing checks that their lengths match.
     */
    public VideoIndex(List<String> labels, List<String> paths, List<String> sizes, List<String> dates) {
        this.labels = labels;
        this.paths = paths;
        this.sizes = sizes;
        this.dates = dates;
    }
}
