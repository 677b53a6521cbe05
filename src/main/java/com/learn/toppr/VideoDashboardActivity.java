/*
 * Shows one tab per subject for the chosen standard and takes the map file name and the content
 * folder path from the launching intent. When the folder has maps, the subjects are the keys of
 * the course map read through JsonFileReader; otherwise they are the subfolder names of the
 * standard's folder. The same maps check picks the options menu resource, whose items open
 * syllabus change, downloads, logout and help.
 */
package com.learn.toppr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.learn.toppr.b.TabPagerAdapter;
import com.learn.toppr.k.AppUtils;
import com.learn.toppr.k.AuthStore;
import com.learn.toppr.k.DebugLog;
import com.learn.toppr.v2.BaseActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class VideoDashboardActivity extends BaseActivity {
    /**
     * Replaced by the result of loadSubjects when maps exist, and that result may be null;
     * otherwise filled from folder names.
     */
    private List<String> subjectNames = new ArrayList<>();
    /**
     * Tab titles given to TabPagerAdapter; stays empty when no subjects were found.
     */
    private List<String> tabTitles = new ArrayList<>();
    private String standardDir;
    private File[] subjectDirs;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private TextView titleView;
    private String topprPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videodashboard);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setLogo(R.drawable.topprsvg);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        populateDashboard();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        if (!AppUtils.mapsExist(getIntent().getExtras().getString("pathToToppr"))) {
            menuInflater.inflate(R.menu.top_menu, menu);
        } else {
            menuInflater.inflate(R.menu.top_menu_maps, menu);
        }
        return true;
    }

    public void populateDashboard() {
        // The intent must carry extras with standardName, because getExtras and equalsIgnoreCase
        // are called on them directly and a missing value throws.
        String jsonfileName = getIntent().getExtras().getString("standardName");
        getSupportActionBar().setTitle("");
        // EXAM.json, matched ignoring case, takes its title from the saved exam name instead; in
        // both cases the title is the result of AppUtils.stripExtension with a tab in front.
        if (jsonfileName.equalsIgnoreCase("EXAM.json")) {
            SharedPreferences prefs = getSharedPreferences("maps", MODE_PRIVATE);
            String examName = prefs.getString("exam", null);
            titleView.setText("\t" + AppUtils.stripExtension(examName));
        } else {
            titleView.setText("\t" + AppUtils.stripExtension(jsonfileName));
        }
        topprPath = getIntent().getExtras().getString("pathToToppr");
        String filename;
        if (topprPath != null) {
            // For example, root and X.json give root/X.json/, the folder that is scanned when maps
            // are absent.
            standardDir = topprPath + "/" + jsonfileName + "/";
            File standardPath = new File(standardDir);
            if (AppUtils.mapsExist(topprPath)) {
                subjectNames = loadSubjects(jsonfileName);
            } else {
                FileFilter directoryFileFilter = new FileFilter() {
                    public boolean accept(File file) {
                        return file.isDirectory();
                    }
                };
                // listFiles returns null when the path is not a readable directory; subjectNames
                // then stays empty, which leads to the no-subjects message and not to
                // NoSDCardActivity.
                subjectDirs = standardPath.listFiles(directoryFileFilter);
                if (subjectDirs != null) {
                    for (File subjectPathName : subjectDirs) {
                        filename = subjectPathName.getName();
                        subjectNames.add(filename);
                    }
                }
            }
            // Null comes only from loadSubjects; NoSDCardActivity starts, but unlike the null-path
            // branch below, this activity is not finished.
            if (subjectNames == null) {
                Intent edit = new Intent(VideoDashboardActivity.this, NoSDCardActivity.class);
                DebugLog.debug(getApplicationContext(), "Activity Changed", "Sd card not available");
                startActivity(edit);
            } else {
                if (subjectNames.size() > 0) {
                    tabTitles.addAll(subjectNames);
                } else {
                    Snackbar.make(findViewById(R.id.dashboardRelativeLayout), getString(R.string.no_subject_exists), Snackbar.LENGTH_LONG)
                            .show();
                }
                android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
                TabPagerAdapter adapter = new TabPagerAdapter(fragmentManager, tabTitles, topprPath, jsonfileName);
                viewPager.setAdapter(adapter);
                tabLayout.setupWithViewPager(viewPager);
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                tabLayout.setupWithViewPager(viewPager);
            }
        } else {
            Intent edit = new Intent(VideoDashboardActivity.this, NoSDCardActivity.class);
            DebugLog.debug(getApplicationContext(), "Activity Changed", "Sd card not available");
            startActivity(edit);
            finish();
        }
    }

    /**
     * Each item opens its screen and keeps this one, except logout, which clears the stored
     * credentials, restarts at SplashActivity and finishes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.change_syllabus:
                Intent change = new Intent(this, ChangeSyllabus.class);
                // topprPath is set only in populateDashboard and only from the intent, so it may
                // be null when passed on.
                change.putExtra("pathToToppr", topprPath);
                startActivity(change);
                break;
            case R.id.updates:
                Intent downloadIntent = new Intent(this, DownloadActivity.class);
                downloadIntent.putExtra("pathToToppr", topprPath);
                startActivity(downloadIntent);
                break;
            case R.id.logout:
                AuthStore.getInstance(this).clear();
                startActivity(new Intent(this, SplashActivity.class));
                finish();
                break;
            case R.id.help:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.videolessons.example/contact-us/"));
                startActivity(browserIntent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Copies the subject keys into a new list. It returns null only if an exception escapes the
     * reader, which itself turns parse failures into an empty list.
     */
    private List<String> loadSubjects(String jsonFileName) {
        JsonFileReader reader = new JsonFileReader();
        List<String> subjects;
        try {
            reader.loadSubjectKeys(getApplicationContext(), jsonFileName, topprPath);
            ContentLists lists = reader.getSubjectKeys();
            subjects = new ArrayList<>();
            for (String name : lists.getNames()) {
                subjects.add(name);
            }
        } catch (Exception ex) {
            DebugLog.logException(getApplicationContext(), ex);
            subjects = null;
        }
        return subjects;
    }

}
