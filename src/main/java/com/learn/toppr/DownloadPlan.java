package com.learn.toppr;

import java.util.List;

public class DownloadPlan {
    List<String> names;
    List<String> paths;
    List<String> labels;
    List<String> extras;

    /**
     * Raw lists are stored unchecked into typed fields, so callers must pass lists of String.
     */
    DownloadPlan(List names, List paths, List labels, List extras) {
        this.names = names;
        this.paths = paths;
        this.labels = labels;
        this.extras = extras;
    }
}
