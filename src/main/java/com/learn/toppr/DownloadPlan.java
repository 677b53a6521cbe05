/*
 * Groups four lists: video URLs and the download, current and latest paths. The constructor takes
 * raw lists, stores them as given with package-private access and does no checks.
 */
package com.learn.toppr;

import java.util.List;

public class DownloadPlan {
    List<String> videoUrls;
    List<String> downloadPaths;
    List<String> currentPaths;
    List<String> latestPaths;

    DownloadPlan(List videoUrls, List downloadPaths, List currentPaths, List latestPaths) {
        this.videoUrls = videoUrls;
        this.downloadPaths = downloadPaths;
        this.currentPaths = currentPaths;
        this.latestPaths = latestPaths;
    }
}
