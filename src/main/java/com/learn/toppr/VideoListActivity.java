/*
 * Lists the videos of one chapter in a RecyclerView through VideoNameAdapter. Without maps in the
 * content folder, the videos are the plain files in the chapter folder that the intent names. With
 * maps, they are the chapter's lessons from the course map, with the files under Videos and the
 * lesson ids as labels. The toolbar's up arrow acts as back.
 */
package com.learn.toppr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.learn.toppr.b.VideoNameAdapter;
import com.learn.toppr.k.AppUtils;
import com.learn.toppr.k.DebugLog;
import com.learn.toppr.v2.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends BaseActivity {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private int fileCount;
    private String chapterDir;
    /**
     * Folder branch: names and files from the chapter folder, at the same index.
     */
    private List<String> localNames = new ArrayList<>();
    private List<String> videoNames = new ArrayList<>();
    private List<File> localFiles = new ArrayList<>();
    /**
     * Maps branch: parallel lists from ContentLists, replaced as a whole after the load.
     */
    private List<File> videoFiles = new ArrayList<>();
    private List<File> cachedFiles = new ArrayList<>();
    private int fileIndex;
    private String chapterName;
    /**
     * Lesson ids in the maps branch; stays an empty list in the folder branch.
     */
    private List<String> labels = new ArrayList<>();
    private String topprPath;
    private ImageView thumbnailView;
    private Boolean initialLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videolist);
        thumbnailView = (ImageView) findViewById(R.id.video_thumbnail);
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.video_list);

        Intent intent = getIntent();
        // The intent must carry extras with chapName, pathToToppr and dashboardToVideoList; the
        // maps branch also needs standardName and selectedSubject.
        chapterName = intent.getExtras().getString("chapName");
        topprPath = intent.getExtras().getString("pathToToppr");
        getSupportActionBar().setTitle(chapterName);
        // Chapter folder path; only the folder branch lists it, but both adapters receive it.
        chapterDir = intent.getExtras().getString("dashboardToVideoList");
        if (!AppUtils.mapsExist(topprPath)) {
            // listFiles returns null when the folder is missing or unreadable, which leads to
            // NoSDCardActivity.
            File[] videoFilesList = new File(chapterDir).listFiles();
            fileCount = 0;
            if (videoFilesList == null) {
                Intent edit = new Intent(VideoListActivity.this, NoSDCardActivity.class);
                DebugLog.debug(getApplicationContext(), "Activity Changed", "Sd card not available");
                startActivity(edit);
                finish();
            } else {
                for (fileIndex = 0; fileIndex < videoFilesList.length; fileIndex++) {
                    // Subfolders are skipped, and files keep the order listFiles gives, which is
                    // not sorted.
                    if (videoFilesList[fileIndex].isFile()) {
                        localNames.add(videoFilesList[fileIndex].getName());
                        localFiles.add(videoFilesList[fileIndex]);
                    }
                }
                // labels stays empty here, so the adapter gets no ids for the folder videos.
                VideoNameAdapter adapter = new VideoNameAdapter(VideoListActivity.this, localFiles, localNames, labels, chapterName, chapterDir, topprPath);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
            }
        } else {
            JsonFileReader reader = new JsonFileReader();
            // Lists the chapter's lessons from the map cached in VideoApplication, or read from
            // Maps/standardName when none is cached.
            reader.loadVideoList(getApplicationContext(), intent.getExtras().getString("standardName"),
                    intent.getExtras().getString("selectedSubject"), chapterName, topprPath);
            ContentLists lists = reader.getVideoContent();
            // The getters return the reader's own lists. After loadVideoList they are empty on
            // failure, never null, because its catch resets them.
            videoNames = lists.getNames();
            videoFiles = lists.getFiles();
            labels = lists.getLabels();
            if (videoNames.size() == 0 || videoFiles.size() == 0) {
                videoNames = localNames;
                videoFiles = localFiles;
            }
            DebugLog.print(getApplicationContext(), videoNames);
            DebugLog.print(getApplicationContext(), localNames);
            VideoNameAdapter adapter = new VideoNameAdapter(VideoListActivity.this, videoFiles, videoNames, labels, chapterName, chapterDir, topprPath);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and behaves like the
            // back button.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
