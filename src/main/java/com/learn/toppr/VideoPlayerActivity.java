/*
 * Plays a lesson file in a VideoView and records viewing time. onCreate works out the path to
 * record, onResume starts playback and opens a new VideoWatch, and onPause pauses and hands that
 * watch to saveWatch. onResume must run before onPause so that videoWatch and startedAt are set.
 * Each resume creates a new random id, so one screen visit can produce several rows.
 */
package com.learn.toppr;

import android.os.Bundle;
import android.os.SystemClock;
import android.widget.MediaController;
import android.widget.VideoView;

import com.learn.toppr.k.DebugLog;
import com.learn.toppr.v2.BaseActivity;
import com.learn.toppr.v2.VideoDatabase;
import com.learn.toppr.v2.model.VideoWatch;
import com.learn.toppr.v2.sync.VideoWatchUploader;
import com.learn.toppr.v2.util.TimeFormatter;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.UUID;

/**
 * Plays one lesson file. Requires the "videoPath" extra (the file) and "pathToToppr" (the content
 * folder it lies under). Each stay on screen, from onResume to onPause, is stored as one
 * VideoWatch, whose path is the file's path under the content folder, e.g. "/Videos/a.mp4". The
 * sync service uploads the stored rows later.
 */
public class VideoPlayerActivity extends BaseActivity {
    private VideoView videoView;
    private String watchPath;
    private VideoWatch videoWatch;
    private long startedAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        String videoPath = getIntent().getExtras().getString("videoPath");
        // Wrapping the folder in File normalizes its path, for example by dropping a trailing
        // separator, so the substring keeps the leading "/" of "/Videos/a.mp4". videoPath must
        // start with this folder.
        String rootPath = new File(getIntent().getExtras().getString("pathToToppr")).getPath();
        watchPath = videoPath.substring(rootPath.length());
        videoView.setVideoPath(videoPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.start();
        videoWatch = new VideoWatch(UUID.randomUUID().toString(), watchPath,
                TimeFormatter.INSTANCE.currentTimestamp(), null, null);
        // elapsedRealtime does not follow changes to the wall clock, so the time spent stays
        // correct even if the device time changes during playback.
        startedAt = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        videoView.pause();
        saveWatch();
        super.onPause();
    }

    private void saveWatch() {
        videoWatch.setEndTime(TimeFormatter.INSTANCE.currentTimestamp());
        // Whole seconds, truncated: 2500 ms is stored as "2".
        videoWatch.setTimeSpent(String.valueOf((SystemClock.elapsedRealtime() - startedAt) / 1000));
        // The save runs on the io scheduler, off the main thread; success needs no action and a
        // failure is only logged.
        new VideoWatchUploader(VideoDatabase.Companion.getInstance(this).getDao())
                .saveVideoWatch(videoWatch)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action() {
                    @Override
                    public void run() {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        DebugLog.error(getApplicationContext(), "Video watch", "Saving failed: " + throwable.getMessage());
                    }
                });
    }
}
