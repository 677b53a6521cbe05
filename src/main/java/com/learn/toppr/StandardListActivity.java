/*
 * Shows the content folders or map files under a storage root passed in by the launching intent,
 * and keeps the downloaded videos in step with newer map JSONs published online. After the user
 * grants a document tree, fetchVersions starts VersionFetchTask, which reads each local map's
 * version fields and fetches its latest version number. compareVersions then queues newer maps for
 * DownloadJsonTask, which saves them as temp_ files inside the root, and prepareDownload diffs the
 * lesson lists of the current and updated maps. showDownloadDialog offers either a download or a
 * reorganise step; the reorganise path runs CopyTempTask and then reorganiseVideos, which merges
 * the temp folder, deletes videos no longer listed and swaps the temp maps in. The map detail
 * fields, the version, info and download maps, and documentTree are shared across these steps, and
 * a set documentTree sends file copies, downloads and deletes through the storage access framework
 * instead of java.io.
 */
package com.learn.toppr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.learn.toppr.b.StandardAdapter;
import com.learn.toppr.e.DownloadDialogFragment;
import com.learn.toppr.k.AuthStore;
import com.learn.toppr.k.DebugLog;
import com.learn.toppr.k.FileUtils;
import com.learn.toppr.k.AppUtils;
import com.learn.toppr.v2.BaseActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * UI callbacks and every onPostExecute run on the main thread, while the doInBackground bodies of
 * the nested tasks write activity fields from a worker thread.
 */
public class StandardListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * Entries shown in the list: either the files in Maps or the first-level folders of the root,
     * filled once in onCreate.
     */
    private List<File> standardFiles = new ArrayList<>();
    /**
     * Details of the map currently being handled. VersionFetchTask sets them per map file and
     * compareVersions resets them from versionInfos, so after either loop they hold the last map's
     * values. language and syllabus hold URL-encoded text.
     */
    private String syllabus, newVersion, appVersion, jsonName, language, jsonVersionName;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Result flag of DownloadJsonTask, set on its worker thread and read in onPostExecute; a later
     * file's failure overrides an earlier file's success.
     */
    private boolean  downloadSucceeded;
    private RelativeLayout loadingDialog, downloadDialog;
    private TextView downloadText, buttonText, fetchingMessage;
    private Toast toast;
    private ProgressBar progressBar;
    private LinearLayout downloadButton;
    private DownloadDialogFragment storageDialog;
    /**
     * Holds the URL and path lists of the download offered in mode 0 of showDownloadDialog.
     */
    private DownloadPlan downloadPlan;
    private AlertDialog permissionDialog;
    /**
     * Child folder of the granted tree whose name ends with the expected suffix; while it is null,
     * plain java.io file access is used.
     */
    private DocumentFile documentTree;
    /**
     * Absolute root folder path from the intent; every Maps, temp, temp_ and video path is built
     * by appending to it.
     */
    private String rootPath;
    /**
     * True when the root has map files, so the adapter is given Maps files instead of folders.
     */
    private boolean usingMapsDir = false;
    /**
     * Local map details keyed by map file name, filled by VersionFetchTask.
     */
    private Map<String, MapVersionInfo> versionInfos = new HashMap<String, MapVersionInfo>();
    /**
     * Latest remote version strings keyed by the same map file names, so compareVersions can pair
     * entries by key.
     */
    private Map<String, String> latestVersions = new HashMap<String, String>();
    /**
     * Remote map URL mapped to the local temp_ file path it is saved to; filled in compareVersions
     * and handed whole to DownloadJsonTask.
     */
    private Map<String, String> downloadQueue = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standardlist);
        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        Intent starterIntent = getIntent();
        Bundle bundle = starterIntent.getExtras();
        // Reads the storage root the launcher passed in as an extra.
        String pathToToppr = bundle.getString("pathToToppr");
        rootPath = pathToToppr;
        File rootDirectory = new File(pathToToppr);
        File[] firstLevelDirs;
        // When the root has maps, the files of root/Maps are listed; otherwise its subfolders are,
        // leaving out the working temp folder and .nomedia.
        if (AppUtils.mapsExist(rootPath)) {
            firstLevelDirs = listMapFiles();
            usingMapsDir = true;
        } else {
            firstLevelDirs = rootDirectory.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    return (pathname.isDirectory()) && (!pathname.getName().equals("temp")) && (!pathname.getName().equals(".nomedia"));
                }
            });
            usingMapsDir = false;
        }
        // listFiles returns null when the folder is missing or can't be read, which is taken to
        // mean storage is absent.
        if (firstLevelDirs == null) {  //SD card not available
            Intent intent = new Intent(this, NoSDCardActivity.class);
            DebugLog.debug(getApplicationContext(), "Activity Changed", "Sd card not available");
            // The listing below is skipped and this activity is not finished, so it stays behind
            // the new one.
            startActivity(intent);
        } else {
            // An empty listing leaves the list without an adapter and shows a notice instead.
            if (firstLevelDirs.length > 0) {
                standardFiles.addAll(Arrays.asList(firstLevelDirs));
                StandardAdapter standardAdapter = new StandardAdapter(this, standardFiles, usingMapsDir, rootPath);
                recyclerView.setAdapter(standardAdapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
            } else {
                Snackbar.make(findViewById(R.id.standard_root_layout), getString(R.string.no_standard_exists),
                        Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Looks up every view used later and prepares the non-cancelable progress dialog that
     * CopyTempTask shows while copying.
     */
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.standard_list);
        toolbar = (Toolbar) findViewById(R.id.my_standard_toolbar);
        loadingDialog = (RelativeLayout) findViewById(R.id.loadingDialog);
        downloadDialog = (RelativeLayout) findViewById(R.id.downloadDialog);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        downloadButton = (LinearLayout) findViewById(R.id.downloadButton);
        downloadText = (TextView) findViewById(R.id.downloadText);
        fetchingMessage = (TextView) findViewById(R.id.fetchingContentMessage);
        buttonText = (TextView) findViewById(R.id.buttonText);
        progressDialog = new ProgressDialog(StandardListActivity.this);
        progressDialog.setTitle(getResources().getString(R.string.reorganise_dialog_title));
        progressDialog.setMessage(getResources().getString(R.string.reorganise_dialog_message));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.top_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Help opens a web page in a browser; logout clears the stored credentials, restarts at
        // the splash screen and finishes this activity so Back does not return here. Other items
        // fall to the base class.
        boolean returnValue = true;
        switch(item.getItemId()) {
            case R.id.help:
                Uri uri = Uri.parse("https://www.lernado.example/contact-us/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.logout:
                AuthStore.getInstance(this).clear();
                startActivity(new Intent(this, SplashActivity.class));
                finish();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * Lists only regular files in root/Maps; returns null if that folder can't be listed, which
     * onCreate treats as missing storage.
     */
    private File[] listMapFiles() {
        File mapDirectory = new File(rootPath + "/Maps");
        File[] firstLevelDirs = mapDirectory.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return pathname.isFile();
            }
        });
        return firstLevelDirs;
    }

    /**
     * Builds the dialog that explains how to grant folder access, with a pinch-zoomable guide
     * image.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder permissionDialogBuilder = new AlertDialog.Builder(this);
        View permissionView = getLayoutInflater().inflate(R.layout.dialog_lollipop_permission_layout, null);
        ImageView permissionImage = (ImageView) permissionView.findViewById(R.id.imageView);
        final PinchZoomHandler touchHandler = new PinchZoomHandler();
        permissionImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return touchHandler.handleTouch(v, event);
            }
        });
        permissionDialogBuilder.setTitle(getResources().getString(R.string.lollipop_permission_image_dialog_title));
        permissionDialogBuilder.setView(permissionView)
                .setPositiveButton(getResources().getString(R.string.lollipop_permission_image_dialog_button_positive), null)
                .setNegativeButton(getResources().getString(R.string.lollipop_permission_image_dialog_button_negative), null);
        permissionDialog = permissionDialogBuilder.create();
        // The positive button's listener is attached after the dialog is shown, replacing the
        // default one, so tapping it opens the folder picker without closing the dialog;
        // onActivityResult dismisses it on success.
        permissionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        // Request code 1; onActivityResult does not check it and acts on any OK
                        // result.
                        startActivityForResult(intent, 1);
                    }
                });
            }
        });
        permissionDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // A cancelled or failed pick does nothing, leaving the permission dialog open.
        if (resultCode == Activity.RESULT_OK) {
            if (permissionDialog != null) {
                permissionDialog.dismiss();
            }
            Uri documentTreeUri = resultData.getData();
            // Kept across restarts, as the saved tree is listed again on later launches.
            getContentResolver().takePersistableUriPermission(documentTreeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            DebugLog.debug(getApplicationContext(), "Storage", documentTreeUri.toString());
            DocumentFile pickedDir = DocumentFile.fromTreeUri(this, documentTreeUri);
            try {
                // Searches only the direct children of the picked folder. The first child whose
                // name ends with the suffix becomes documentTree, while the saved preference keeps
                // the picked folder's own URI.
                DocumentFile[] files = pickedDir.listFiles();
                for (DocumentFile file: files) {
                    DebugLog.debug(getApplicationContext(), "Storage", "Found file "+ file.getName() + " with size "+ file.length());
                    if ((file.getName() != null) && (file.getName().toString().endsWith("Toppr"))) {
                        this.documentTree = file;
                        SharedPreferences permissionPreferences = getSharedPreferences("permissionLollipop", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = permissionPreferences.edit();
                        editor.putString("pathForDocumentList", documentTreeUri.toString());
                        // commit writes synchronously, so the saved URI is on disk before the
                        // version check starts.
                        editor.commit();
                        Snackbar.make(findViewById(R.id.standard_root_layout),
                                getString(R.string.lollipop_permission_path_success), Snackbar.LENGTH_LONG).show();
                        // Starts the update check chain and returns, so the failure snackbar below
                        // is not shown.
                        fetchVersions();
                        return;
                    } 
                }
                // Reached when no child matches; its action reopens the permission dialog to pick
                // again.
                Snackbar.make(findViewById(R.id.standard_root_layout),
                            getString(R.string.lollipop_permission_path_failed), Snackbar.LENGTH_LONG).
                            setAction(getResources().getString(R.string.lollipop_permission_path_failed_button), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPermissionDialog();
                        }
                    }).show();
            } catch (Exception e) {
                // Any error while listing the tree, such as a null pickedDir, ends in the same
                // retry snackbar.
                DebugLog.logException(getApplicationContext(), e);
                Snackbar.make(findViewById(R.id.standard_root_layout),
                        getString(R.string.lollipop_permission_path_failed), Snackbar.LENGTH_LONG).
                        setAction(getResources().getString(R.string.lollipop_permission_path_failed_button), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPermissionDialog();
                            }
                        }).show();
            }
        }
    }

    private void fetchVersions() {
        // VersionFetchTask is only started when a network is connected; offline the check is just
        // logged and skipped.
        if (AppUtils.isNetworkConnected(getApplicationContext())) {
            try {
                new VersionFetchTask().execute();
            } catch (Exception e) {
                // If the task can't be started, the loading view is hidden so the screen is not
                // left waiting.
                loadingDialog.setVisibility(View.GONE);
                DebugLog.error(getApplicationContext(), "No json found", "Lernado Json parsing error: " + e.getMessage());
            }
        } else {
            DebugLog.debug(getApplicationContext(), "No network", "Can't update");
        }
    }

    /**
     * Pairs each local map with its latest version by file name. For each newer map it reuses
     * root/temp_<name> when that file already parses with exactly the new version; otherwise it
     * deletes the stale temp_ file and the temp folder and queues a download.
     */
    private void compareVersions() {
        boolean latestFileAvailable = false;
        for (String localJson : versionInfos.keySet()) {
            for (String latestJson : latestVersions.keySet()) {
                if (localJson.equals(latestJson)) {
                    this.newVersion = latestVersions.get(latestJson);
                    this.appVersion = versionInfos.get(localJson).appVersion;
                    this.language = versionInfos.get(localJson).language;
                    this.syllabus = versionInfos.get(localJson).syllabus;
                    this.jsonName = versionInfos.get(localJson).jsonName;
                    DebugLog.debug(getApplicationContext(), "Json Version Detailing",
                            "Current In-app Version: " + appVersion + "\tNew Version: " + newVersion);
                    // Versions compare as floats: newVersion "2.0" against appVersion "1.5" gives
                    // 2.0 > 1.5, so the update branch runs, while equal values skip it.
                    if (Float.parseFloat(newVersion) > Float.parseFloat(appVersion)) {
                        DebugLog.debug(getApplicationContext(), "New Version Available", "New Version " + newVersion);
                        downloadDialog.setVisibility(View.GONE);
                        loadingDialog.setVisibility(View.VISIBLE);

                        // For a map file maths.json, the updated copy lives at
                        // root/temp_maths.json until reorganiseVideos copies it over
                        // Maps/maths.json.
                        String tempJsonPath = rootPath + "/temp_" + latestJson;
                        File tempJson = new File(tempJsonPath);
                        if (!tempJson.exists()) {
                            DebugLog.debug(getApplicationContext(), "File not Exists", "Downloading " + newVersion);
                            // Clearing the temp folder discards files fetched for an older map
                            // version before the new map is queued.
                            deleteRecursive(new File(rootPath + "/temp"));
                            downloadQueue.put("https://cdn.lernado.example/videos-sdcard/" +
                                     language + File.separator + syllabus + "/Toppr" + "/Maps" + File.separator + jsonName,
                                 tempJsonPath);
                        } else {
                            try {
                                String json = JsonFileReader.readTextFile(tempJsonPath);
                                JSONObject data = new JSONObject(json);
                                String tempVersion = data.getString("version");
                                // A matching version means the map is already downloaded; this is
                                // the only way to reach prepareDownload without a new download.
                                if (tempVersion.equals(newVersion)) {
                                    DebugLog.debug(getApplicationContext(), "File Exists", latestJson + "temp.json Exists latest " +
                                            "no need to download");
                                    latestFileAvailable = true;
                                } else {
                                    DebugLog.debug(getApplicationContext(), "File Exists", latestJson + "temp.json is at old version.Need to " +
                                            "download & replace");
                                    deleteFile(tempJson);
                                    deleteRecursive(new File(rootPath + "/temp"));
                                    downloadQueue.put("https://cdn.lernado.example/videos-sdcard/" + language +
                                             File.separator + syllabus + "/Toppr" + "/Maps" + File.separator + jsonName, tempJsonPath);
                                }
                            } catch (Exception e) {
                                // An unreadable or malformed temp_ file is handled like an
                                // outdated one: deleted and queued again.
                                DebugLog.debug(getApplicationContext(), "JSON ERROR", latestJson + "temp.json Parsing Error.Need to download " +
                                        "& replace");
                                deleteRecursive(new File(rootPath + "/temp"));
                                deleteFile(tempJson);
                                downloadQueue.put("https://cdn.lernado.example/videos-sdcard/" +
                                        language + File.separator + syllabus + "/Toppr" + "/Maps" + File.separator + jsonName, tempJsonPath);
                            }
                        }
                    } else {
                        DebugLog.debug(getApplicationContext(), "Latest Version Exists", "Json is latest " + appVersion + " No updates available");
                    }
                }
            }
        }
        // Queued downloads take priority, and prepareDownload then runs from DownloadJsonTask once
        // they finish. With nothing queued and no ready temp_ file, nothing further happens.
        if ((downloadQueue != null) && (downloadQueue.size() > 0))  {
            new DownloadJsonTask().execute(downloadQueue);
        } else if (latestFileAvailable == true) {
            prepareDownload();
        }
    }

    /**
     * Mode 0 shows the download size and opens the storage chooser; any other mode offers only the
     * reorganise step. total is in megabytes, and usableSpace is added to it as extra headroom in
     * the space check.
     */
    private void showDownloadDialog(final float total, final float usableSpace, final int downloadMode, final List videoUrls,
                                    final List videoPaths ,final List videoNames ,final List localVideoNames, final List fileSize, final List displayString) {
        loadingDialog.setVisibility(View.GONE);
        downloadDialog.setVisibility(View.VISIBLE);
        if (downloadMode == 0) {
            // Shown in MB below 1024 and in GB from there, so a total of 2048 reads "2.00 GB".
            if (total < 1024) {
                downloadText.setText(getResources().getString(R.string.download_message)  + "\nSize: "+String.format("%.2f", total)+" MB");
            } else {
                downloadText.setText(getResources().getString(R.string.download_message)  + "\nSize: "+String.format("%.2f", total/(1024))+" GB");
            }
            buttonText.setText(getResources().getString(R.string.download_button));
            downloadPlan = new DownloadPlan(videoUrls, videoPaths, videoNames, localVideoNames);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    float availableSpace = FileUtils.getAvailableSpaceMb(getApplicationContext(), rootPath);
                    // A value of -1 from the space query means unknown and lets the step go ahead;
                    // otherwise 500 MB free against a 600 MB total blocks it with a toast.
                    if (availableSpace != -1 && availableSpace < total + usableSpace) {
                        showToast(getResources().getString(R.string.no_storage));
                    } else {
                        storageDialog = new DownloadDialogFragment();
                        storageDialog.show(fragmentManager, "Dialog Fragment") ;
                    }
                }
            });
        } else {
            downloadText.setText(getResources().getString(R.string.reorganise_message));
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is hidden before the space check, so a failed check leaves only
                    // the toast.
                    downloadDialog.setVisibility(View.GONE);
                    float availableSpace = FileUtils.getAvailableSpaceMb(getApplicationContext(), rootPath);
                    if (availableSpace != -1 && availableSpace < total + usableSpace) {
                        showToast(getResources().getString(R.string.no_storage));
                    } else {
                        fetchingMessage.setText(getResources().getString(R.string.post_downloading_message));
                        loadingDialog.setVisibility(View.VISIBLE);
                        // Here videoNames and localVideoNames carry the current and updated video
                        // path lists, so reorganiseVideos deletes paths found only in the current
                        // maps.
                        startCopyTask(videoNames, localVideoNames,1);
                    }
                }
            });
        }
    }

    /**
     * Cancels the previous toast so messages replace each other instead of queueing; on the first
     * call toast is null and the exception is swallowed.
     */
    private void showToast(String text) {
        try {
            toast.cancel();
        } catch (Exception e) {
            //Its fine to ignore null toast
        }
        toast =  Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Without a tree, the file is deleted directly. With one, the tree's filesystem path is
     * stripped from the file path and the encoded rest is appended to the tree URI: a tree at
     * /x/app and the file /x/app/Videos/a.mp4 append "%2FVideos%2Fa.mp4". The outcome of the
     * delete is not checked.
     */
    private void deleteFile(File file) {
        if (documentTree == null) {
            file.delete();
        } else {
            String relativePath = file.getPath().replace(FileUtils.getPathFromUri(getApplicationContext(), documentTree.getUri()), "");
            Uri removedUri = Uri.parse(documentTree.getUri().toString() + Uri.encode(relativePath));
            DocumentFile docFile = DocumentFile.fromSingleUri(getApplicationContext(), removedUri);
            docFile.delete();
        }
    }

    /**
     * Dispatches by kind so that copyDirectory and copyEntry recurse through a whole folder tree.
     */
    private void copyEntry(File toCopy, File target) throws IOException {
        if (toCopy.isDirectory()) {
            copyDirectory(toCopy, target);
        } else {
            copyFile(toCopy, target);
        }
    }

    /**
     * Merges the children of toCopy into target, creating target if absent; files already in
     * target under the same names are overwritten and the rest are kept.
     */
    private void copyDirectory(File toCopy, File target) throws IOException {
        if (!target.exists())
            target.mkdir();
        for (String name: toCopy.list()) {
            copyEntry(new File(toCopy, name), new File(target, name));
        }
    }

    /**
     * The source is opened before the output is chosen. Without a tree, missing parent folders are
     * created and the target is truncated and rewritten.
     */
    private void copyFile(File toCopy, File target) throws IOException {
        InputStream is = new FileInputStream(toCopy);
        OutputStream os;
        if (documentTree == null) {
            if (!target.getParentFile().exists()) {
                DebugLog.debug(getApplicationContext(), "Copy new folder","Creating new folder");
                target.getParentFile().mkdirs();
            }
            os = new FileOutputStream(target);
        } else {
            // Same relative-path mapping as deleteFile. A new file is created in its folder of the
            // tree, made first where missing, with a MIME type picked from the extension, while an
            // existing file is opened through its derived URI and overwritten.
            String relativePath = target.getPath().replace(FileUtils.getPathFromUri(getApplicationContext(), documentTree.getUri()), "");
            if (!target.getParentFile().exists()) {
                DebugLog.debug(getApplicationContext(), "Copy new folder","Creating new folder");
            }
            if (!target.exists()) {
                DocumentFile file;
                DocumentFile folder = FileUtils.documentFolder(documentTree, new File(relativePath).getParent());
                if (relativePath.endsWith(".mp4")) {
                    file = folder.createFile("video/mp4", target.getName());
                } else if (relativePath.endsWith(".json")) {
                    file = folder.createFile("application/json", target.getName());
                } else {
                    file = folder.createFile("application/octet-stream", target.getName());
                }
                os = getContentResolver().openOutputStream(file.getUri());
            } else {
                Uri removedUri = Uri.parse(documentTree.getUri().toString() + Uri.encode(relativePath));
                os = getContentResolver().openOutputStream(removedUri);
            }
        }
        // Copies in 1 KB chunks until read returns -1. Both streams are closed on every outcome.
        byte[] b = new byte[1024];
        int r;
        try {
            while ((r = is.read(b)) > 0) {
                os.write(b, 0, r);
            }
        } finally {
            is.close();
            os.close();
        }
    }

    /**
     * Builds video indexes from the current maps and from the maps with temp_ copies preferred,
     * then collects each updated lesson whose label is missing from the current maps or whose
     * stored path changed. Any failure, including a null index from buildVideoIndex, is logged and
     * hides the loading view.
     */
    private void prepareDownload() {
        try {
            List<String> existingTitle, finalTitle, url, path, finalSize, displayList,
                    videoIds, existingIds, finalIds, existingPaths, finalPaths;
            VideoIndex existingVideoIndex = buildVideoIndex(readMapJsons());
            VideoIndex finalVideoIndex = buildVideoIndex(readMapJsonsPreferTemp());

            // existingIds and existingPaths are the same list, as are finalIds and finalPaths; the
            // four lists of each index line up by position.
            existingTitle = existingVideoIndex.getLabels();
            existingIds = existingVideoIndex.getPaths();
            existingPaths = existingVideoIndex.getPaths();
            finalTitle = finalVideoIndex.getLabels();
            finalIds = finalVideoIndex.getPaths();
            finalPaths = finalVideoIndex.getPaths();
            finalSize = finalVideoIndex.getSizes();

            float total = 0;
            url = new ArrayList<>();
            path = new ArrayList<>();
            videoIds = new ArrayList<>();
            displayList = new ArrayList<>();
            int finalIndex = 0;
            for (String ft: finalTitle) {  //ft file title in json
                //Check whether new videoId exists in old json
                boolean exists = false;
                int existingIndex = 0;
                // Finds the first current entry with the same label; it counts as present only if
                // its stored path is also equal, so a lesson whose stored file name changed is
                // downloaded again.
                for (String et: existingTitle) { //extracting existing titles form json
                    if (ft.equals(et)) {
                        if (finalPaths.get(finalIndex).equals(existingPaths.get(existingIndex))) {  //same title but possibly a different video
                            exists = true;
                        }
                        break;
                    }
                    existingIndex++;
                }
                if (!exists) {
                    DebugLog.debug(getApplicationContext(), "Download ","https://cdn.lernado.example/videos-sdcard/"+ language + File.separator + syllabus + "/Toppr" +
                             Uri.encode(finalIds.get(finalIndex), "/")  );
                    // Each segment of the path is encoded and "/" is kept, so a space becomes
                    // "%20".
                    url.add("https://cdn.lernado.example/videos-sdcard/"+ language + File.separator + syllabus + "/Toppr" + Uri.encode(finalIds.get(finalIndex), "/"));
                    path.add(finalIds.get(finalIndex));
                    // Sizes are text such as "512 KB" or "20 MB": the last three characters are
                    // cut off and KB values are divided by 1024, so these add 0.5 and 20 to total
                    // in MB. Any other three-character suffix is read as MB.
                    String size = finalSize.get(finalIndex);
                    if (size.endsWith(" KB")) {
                        total += Float.parseFloat(size.substring(0, size.length()- 3))/1024;
                    } else {
                        total += Float.parseFloat(size.substring(0, size.length()- 3));
                    }
                }
                    finalIndex++;
            }
            // Any new video means mode 0 with the download dialog; none means mode 1, which only
            // merges temp files and removes dropped videos.
            if (url.size() > 0) {
                //close old dialog and show new dialog
                showDownloadDialog(total, 0, 0, url, path, existingIds, finalIds, videoIds, displayList);
            } else {
                showDownloadDialog(total, 0, 1, url, path, existingIds, finalIds, videoIds, displayList);
            }
        } catch (Exception e) {
            DebugLog.logException(getApplicationContext(), e);
            DebugLog.error(getApplicationContext(), "No json found", "Json parsing error: " + e.getMessage());
            loadingDialog.setVisibility(View.GONE);
        }
    }

    /**
     * Runs CopyTempTask; mode is passed through to reorganiseVideos to pick the final message.
     */
    private void startCopyTask(List videos, List names, int mode) {
        CopyTempTask copyTempTask = new CopyTempTask(videos, names, mode);
        copyTempTask.execute();
    }

    /**
     * Copies the fixed subfolder of root/temp into the root on a worker thread behind the progress
     * dialog, then reorganises on the main thread if the copy did not throw.
     */
    public class CopyTempTask extends AsyncTask<File, Integer, String> {
        List videoPaths, videoNames;
        boolean copied = false;
        int mode = 0;

        public CopyTempTask(List videoPaths, List videoNames, int mode) {
            this.mode = mode;
            this.videoPaths = videoPaths;
            this.videoNames = videoNames;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(File... params) {
            try {
                File directory = new File(rootPath);
                File tempDirectory = new File(rootPath + "/temp/Toppr");
                if (tempDirectory.exists()) {
                    DebugLog.debug(getApplicationContext(), "Temp copy", "temp folder exists copying it");
                    // The subfolder's contents merge into the root, so temp/<sub>/Videos/a.mp4
                    // lands at root/Videos/a.mp4.
                    copyEntry(tempDirectory, directory);
                }
                // A missing temp subfolder still counts as copied, so the reorganise step goes
                // ahead.
                copied = true;
            } catch (Exception e) {
                DebugLog.debug(getApplicationContext(), "Error", "Error in copying files");
                copied = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog closes on every outcome; after a failed copy the loading view
            // stays up.
            progressDialog.dismiss();
            if (copied) {
                try {
                    reorganiseVideos(videoPaths, videoNames, mode);
                } catch (Exception e) {
                    DebugLog.logException(getApplicationContext(), e);
                }
            }
        }

    }

    /**
     * existingPath and finalPath hold video paths relative to the root, such as /Videos/a.mp4.
     * Paths only in existingPath are deleted, then the updated maps replace those in Maps, the
     * temp folder is removed and the map data held by the application object is cleared.
     */
    private void reorganiseVideos(List existingPath , final List finalPath, int mode) {
        try {
            List<String> toBeDeleted = new ArrayList<>(existingPath);
            // Existing [/Videos/a.mp4, /Videos/b.mp4] with final [/Videos/b.mp4] leaves only a.mp4
            // to delete.
            toBeDeleted.removeAll(finalPath);
            for (String s: toBeDeleted) {
                // Paths come from map files, so entries such as ../x are checked to keep deletes
                // inside the root.
                if (!isInsideRoot(new File(rootPath + File.separator+ s))) {
                    DebugLog.debug(getApplicationContext(), "Reorganise", "Skipping path outside root: " + s);
                    continue;
                }
                deleteRecursive(new File(rootPath + File.separator+ s));
                File deletedFile = new File(rootPath + File.separator+ s).getParentFile();
                File[] filesLeft = deletedFile.listFiles();
                // The parent folder is removed once it is empty; null means it could not be listed
                // and it is left alone.
                if ((filesLeft != null) && (filesLeft.length== 0)) {
                    deleteFile(deletedFile);
                }
            }
            //save json data after download
            List<File> files = new ArrayList<>();
            File mapDir = new File(rootPath + "/Maps");
            File[] listFiles = mapDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile();
                }
            } );
            // Each Maps file with a temp_ sibling is overwritten by it and the temp_ file removed;
            // a failure on one file is logged and the rest continue.
            for (File f: listFiles) {
                try {
                    File temp = new File (rootPath + "/temp_" + f.getName());
                    if (temp.exists()) {
                        copyEntry(temp, f);
                        deleteFile(temp);
                    }
                } catch (Exception e){
                    DebugLog.logException(getApplicationContext(), e);
                }
            }
            //clean up temp directory
            File tempDirectory = new File(rootPath + "/temp");
            deleteRecursive(tempDirectory);
            ((VideoApplication) getApplicationContext()).setJsonData(null);
            // Both overlays are hidden and a message picked by mode confirms a download (0) or a
            // reorganise (any other value).
            loadingDialog.setVisibility(View.GONE);
            downloadDialog.setVisibility(View.GONE);
            if (mode == 0) {
                Snackbar.make(findViewById(R.id.standard_root_layout),
                        getString(R.string.video_downloaded), Snackbar.LENGTH_LONG).show();
            } else {
                Snackbar.make(findViewById(R.id.standard_root_layout),
                        getString(R.string.video_reorganised), Snackbar.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            DebugLog.logException(getApplicationContext(), e);
            DebugLog.error(getApplicationContext(), "Error", e.getMessage());
        }

    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links; appending the separator keeps
     * a sibling such as /sd/app2 from passing for root /sd/app. Canonicalisation can throw
     * IOException, which reaches the caller.
     */
    private boolean isInsideRoot(File file) throws IOException {
        String base = new File(rootPath).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Deletes the children first so each folder is empty before deleteFile removes it.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        deleteFile(fileOrDirectory);
    }

    /**
     * Parses every file in Maps; files that can't be read or parsed are logged and left out of the
     * result.
     */
    private List<JSONObject> readMapJsons() {
        List<JSONObject> jsonData = new ArrayList<>();
        File mapDir = new File(rootPath + "/Maps");
        File[] listFiles = mapDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile();
            }
        } );
        for (File f: listFiles) {
            try {
                String json = JsonFileReader.readTextFile(f.getAbsolutePath().toString());
                JSONObject jsonObject = new JSONObject(json);
                jsonData.add(jsonObject);
            } catch (Exception e) {
                DebugLog.logException(getApplicationContext(), e);
            }
        }
        return jsonData;
    }

    /**
     * Same as readMapJsons, but reads root/temp_<name> in place of Maps/<name> wherever one
     * exists, giving the map set as it will be after the update.
     */
    private List<JSONObject> readMapJsonsPreferTemp() {
        List<JSONObject> jsonData = new ArrayList<>();
        File mapDir = new File(rootPath + "/Maps");
        File[] listFiles = mapDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile();
            }
        } );
        for (File f: listFiles) {
            try {
                File tempJson = new File(rootPath + "/temp_" + f.getName());
                if (tempJson.exists()) {
                    String json = JsonFileReader.readTextFile(new File(rootPath + "/temp_" + f.getName()).getAbsolutePath().toString());
                    JSONObject jsonObject = new JSONObject(json);
                    jsonData.add(jsonObject);
                } else {
                    String json = JsonFileReader.readTextFile(f.getAbsolutePath().toString());
                    JSONObject jsonObject = new JSONObject(json);
                    jsonData.add(jsonObject);
                }
            } catch (Exception e) {
                DebugLog.logException(getApplicationContext(), e);
            }
        }
        return jsonData;
    }

    /**
     * Walks json, then each tab key, then its array of modules and their lessons, recording date,
     * size and /Videos/<storedName> per lesson id. Because ids are map keys, a repeated id keeps
     * the last one read across all files. The four lists are filled in the map's iteration order
     * and stay aligned. Any missing key or wrong type makes it return null.
     */
    private VideoIndex buildVideoIndex(List<JSONObject> jsonFiles) {
        VideoIndex videoIndex = null;
        Map<String, LessonEntry> videoInfos = new HashMap<>();
        List<String> videoSId = new ArrayList<>();
        List<String> videoSPath = new ArrayList<>();
        List<String> videoSSize = new ArrayList<>();
        List<String> videoSDate = new ArrayList<>();

        try {
            for (JSONObject jsonData: jsonFiles) {
                JSONObject tabs = jsonData.getJSONObject("json");
                //loop through tabs
                Iterator<String> goals = tabs.keys();
                while (goals.hasNext()) {
                    String goalName = goals.next();
                    JSONArray goal = tabs.getJSONArray(goalName);
                    for (int k = 0; k < goal.length(); k++) {
                        JSONObject module = goal.getJSONObject(k);
                        JSONArray moduleLessons = module.getJSONArray("lessons");
                        for (int y = 0; y < moduleLessons.length(); y ++) {
                            JSONObject lesson = moduleLessons.getJSONObject(y);
                            String lessonId = lesson.getString("id").toString();
                            String date = lesson.getString("date").toString();
                            String size = lesson.getString("size").toString();
                            // The stored path always starts with /Videos, the same form
                            // reorganiseVideos resolves against the root.
                            LessonEntry videoEntry = new LessonEntry(date, size, "/Videos" + File.separator + lesson.getString("storedName"));
                            videoInfos.put(lessonId, videoEntry);
                        }
                    }
                }
            }

            for (String id : videoInfos.keySet()) {
                videoSId.add(id);
                videoSDate.add(videoInfos.get(id).date);
                videoSSize.add(videoInfos.get(id).size);
                videoSPath.add(videoInfos.get(id).path);
            }

            videoIndex = new VideoIndex(videoSId, videoSPath, videoSSize, videoSDate);
        } catch (Exception e) {
            DebugLog.error(getApplicationContext(), "No json found", "Json parsing error: " + e.getMessage());
            DebugLog.logException(getApplicationContext(), e);
        }
        return videoIndex;
    }

    /**
     * For each Maps file, reads its version fields, records them in versionInfos and fetches the
     * remote version text, all on the worker thread.
     */
    private class VersionFetchTask extends AsyncTask<String,String,String>{
        boolean success = false;
        String latestVersion;

        @Override
        protected String doInBackground(String... args) {
            try {
                String json;
                File mapDir = new File(rootPath + "/Maps");
                File[] listFiles = mapDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.isFile();
                    }
                } );

                //READ JSON DATA
                for (File f: listFiles) {
                    json = JsonFileReader.readTextFile(f.getAbsolutePath().toString());
                    JSONObject jsonData = new JSONObject(json);
                    // These activity fields are written off the main thread and are read later by
                    // compareVersions and prepareDownload.
                    appVersion = jsonData.getString("version");
                    language = jsonData.getString("language");
                    syllabus = jsonData.getString("syllabus");
                    jsonName = jsonData.getString("jsonName");
                    jsonVersionName  = jsonData.getString("jsonVersionName");
                    // Encoded here once, and reused as encoded in every URL built from them.
                    language = Uri.encode(language);
                    syllabus = Uri.encode(syllabus);
                    versionInfos.put(f.getName(), new MapVersionInfo(appVersion, language, syllabus, jsonName, jsonVersionName));

                    //URL Setup
                    URL url = new URL("https://cdn.lernado.example/videos-sdcard/"+language+File.separator+syllabus+ "/Toppr" + "/Maps" +
                            File.separator + jsonVersionName);
                    DebugLog.debug(getApplicationContext(), "New version", "getting version from  " + url);

                    BufferedReader r = new BufferedReader(new InputStreamReader(url.openStream()));
                    StringBuilder versionText = new StringBuilder();
                    String line = "";
                    try {
                        // Lines are joined without separators and then trimmed, so a body of
                        // "2.0\n" yields "2.0".
                        while((line = r.readLine()) != null) {
                            versionText.append(line);
                        }
                    } finally {
                        r.close();
                    }
                    String latestTitle = versionText.toString();
                    try {
                        String trimmedVersion = latestTitle.trim();
                        // Parsing only checks that the text is a number; anything else stops the
                        // loop and marks the whole fetch failed, so no comparison runs.
                        Float.parseFloat(trimmedVersion);
                        latestVersion = trimmedVersion;
                        latestVersions.put(f.getName(), trimmedVersion);
                        success = true;
                    } catch (Exception e) {
                        DebugLog.logException(getApplicationContext(), e);
                        success = false;
                        break;
                    }
                }
            } catch (MalformedURLException e) {
                DebugLog.logException(getApplicationContext(), e);
                success = false;
            } catch (Exception e) {
                DebugLog.logException(getApplicationContext(), e);
                success = false;
            }
            return null;
        }
        /**
         * Runs on the main thread; compares only when every map file was read and each remote
         * version was a number. With no map files, success stays false and nothing follows.
         */
        protected void onPostExecute(String result) {
            if (success) {
                newVersion = latestVersion;
                compareVersions();
            } else {
                newVersion = null;
            }
        }
    }

    /**
     * Downloads each queued URL to its local path in turn; a missing remote file or an error stops
     * the remaining downloads.
     */
    private class DownloadJsonTask extends AsyncTask<Map<String, String>, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Map<String, String> ... params) {
            try {
                for (String url: params[0].keySet()) {
                    int count;
                    URL urlObject = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) urlObject.openConnection();
                    String outputFileName = params[0].get(url);
                    File outputFile = new File(outputFileName);
                    long total = 0;
                    long fileSize = 0;
                    // total is always 0 here, so the Range header asks from the first byte and the
                    // file is opened for overwrite rather than append.
                    connection.setRequestProperty("Range", "bytes=" + total + "-");
                    DebugLog.debug(getApplicationContext(), "Downloading File", "Downloading " + urlObject);
                    connection.connect();
                    // getContentLength returns -1 when the server sends no length. Without a
                    // positive length, an existing local file counts as done; otherwise the file
                    // is treated as absent on the server.
                    fileSize = connection.getContentLength();
                    DebugLog.debug(getApplicationContext(), "Length of file", "File Size" + fileSize/1024);
                    //CHECK WHETHER JSON EXIST ON THE SEVER OR NOT
                    if ((fileSize<=0) && (outputFile.exists() )){
                        DebugLog.debug(getApplicationContext(), "Temp.json", "File Already downloaded");
                        downloadSucceeded = true;
                        continue;
                    } else if (fileSize <=0) {
                        DebugLog.debug(getApplicationContext(), "Temp.json", "File Not found on server");
                        downloadSucceeded = false;
                        return null;
                    }
                    InputStream input = new BufferedInputStream(connection.getInputStream());
                    OutputStream output;
                    if (documentTree == null) {
                        FileOutputStream fileOutputStream;
                        if (total == 0) {
                            fileOutputStream = new FileOutputStream(outputFileName);
                        } else {
                            fileOutputStream = new FileOutputStream(outputFileName, true);
                        }
                        output = new BufferedOutputStream(fileOutputStream, 1024);
                    } else {
                        // With a tree, the file is looked up by name directly inside documentTree
                        // and created there as JSON if missing.
                        DocumentFile file = documentTree.findFile(new File(outputFileName).getName());
                        if (file == null) {
                            file = documentTree.createFile("application/json", new File(outputFileName).getName());
                        }
                        output = getContentResolver().openOutputStream(file.getUri());
                    }

                    byte data[] = new byte[1024];
                    long totalSize = fileSize + total;
                    long downloadedSize = total;
                    try {
                        // Copies in 1 KB blocks until read returns -1, then flushes; the finally
                        // block closes both streams and the connection on every outcome.
                        while ((count = input.read(data,0,1024)) >=0) {
                            output.write(data,0,count);
                            downloadedSize += count;
                        }
                        downloadSucceeded = true;
                        output.flush();
                    } finally {
                        output.close();
                        input.close();
                        connection.disconnect();
                    }
                }
            } catch (Exception e) {
                DebugLog.error(getApplicationContext(), "Downloading Error", "Error in downloading temp.json \n " + e.getMessage());
                DebugLog.logException(getApplicationContext(), e);
                downloadSucceeded = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // On success, moves on to prepareDownload on the main thread; on failure, only hides
            // the loading view.
            if (downloadSucceeded) {
                DebugLog.debug(getApplicationContext(), "temp json downloaded", "Downloaded Complete ");
                prepareDownload();
            } else {
                DebugLog.debug(getApplicationContext(), "temp json downloading", "Downloaded Failed ");
                loadingDialog.setVisibility(View.GONE);
            }
        }
    }
}
