/*
 * Finds updated lesson videos for the map JSON files in a storage folder, downloads them and puts
 * them in place. The flow runs in order: a storage check, then VersionFetchTask reads each local
 * map and fetches its server version. compareVersions then queues newer maps for
 * TempJsonDownloadTask, which saves them as temp_ files. computeDownloadList compares lesson dates
 * and shows a panel; VideoDownloadTask stages videos under temp, and ReorganiseTask with
 * applyDownloadedFiles copies that tree over the folder, drops delisted videos and swaps in the
 * temp_ maps. When documentRoot is set (API 21–22, from a user-picked document tree), every write
 * and delete goes through that tree; otherwise it uses plain file APIs.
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
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.learn.toppr.e.DownloadDialogFragment;
import com.learn.toppr.k.AppUtils;
import com.learn.toppr.k.DebugLog;
import com.learn.toppr.k.FileUtils;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The background tasks and UI callbacks share all state through the fields below, so each step
 * reads what the previous step left in them.
 */
public class DownloadActivity extends BaseActivity {
    private List<File> files = new ArrayList<>();
    /**
     * Kept so onActivityResult can dismiss the folder-picker dialog once a tree has been picked;
     * that dialog stays open while the system picker runs.
     */
    private android.support.v7.app.AlertDialog permissionDialog;
    /**
     * Used by showDownloadSummary to show the DownloadDialogFragment when the download button is
     * pressed.
     */
    private android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
    private boolean storageReady = false;
    private Toast toast;
    private LinearLayout downloadButton;
    /**
     * These hold the values of the most recently handled map. VersionFetchTask sets them for each
     * file, and compareVersions sets them again for each matched map. After those loops they
     * belong to the last map processed, and computeDownloadList builds every video URL from that
     * language and syllabus.
     */
    private String appVersion, newVersion, language, syllabus, jsonName, jsonVersionName;
    /**
     * Keyed by the map file's name inside the Maps folder and filled by VersionFetchTask from the
     * local JSON contents.
     */
    private Map<String, MapVersionInfo> versionInfo = new HashMap<String, MapVersionInfo>();
    /**
     * Same keys as versionInfo, holding the version string fetched from the server;
     * compareVersions pairs entries by equal key.
     */
    private Map<String, String> latestVersions = new HashMap<String, String>();
    private RelativeLayout loadingLayout, downloadLayout;
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    private TextView fetchingText, downloadMessageText, buttonText, warningText, statusText;
    private Toolbar toolbar;
    private String storagePath;
    /**
     * Built by showDownloadSummary on the download path (code 0) and read by startVideoDownload,
     * so the panel must be shown before a download starts.
     */
    private DownloadPlan downloadPlan;
    private VideoDownloadTask downloadTask;
    /**
     * Written by VideoDownloadTask and TempJsonDownloadTask on their worker threads and read in
     * their onPostExecute on the UI thread.
     */
    private boolean downloadSuccess;
    private DownloadDialogFragment dialogFragment;
    /**
     * Maps a remote map JSON URL to the local temp_ path it is saved to. Because the URL is the
     * key, queuing the same URL twice keeps one entry with the later path.
     */
    private Map<String, String> downloadUrls = new HashMap<String, String>();
    /**
     * When non-null, files are created, written and deleted through this document tree. Absolute
     * paths become relative ones by stripping FileUtils.getPathFromUri of this document's URI.
     * When null, plain java.io calls are used.
     */
    private android.support.v4.provider.DocumentFile documentRoot;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_download);
        initViews();
        // initViews must run first, because it assigns the toolbar given to the action bar here.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        storagePath = getIntent().getExtras().getString("pathToToppr");
        if (AppUtils.mapsExist(storagePath)) {
            storageReady = true;
            checkStoragePermission();
        }
    }

    /**
     * Binds the layout views and prepares a non-cancelable progress dialog. ReorganiseTask shows
     * that dialog while it copies files and dismisses it afterwards.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.my_standard_toolbar);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingDialog);
        downloadLayout = (RelativeLayout) findViewById(R.id.downloadDialog);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        downloadButton = (LinearLayout) findViewById(R.id.downloadButton);
        downloadMessageText = (TextView) findViewById(R.id.downloadText);
        warningText = (TextView) findViewById(R.id.downloadWarning);
        fetchingText = (TextView) findViewById(R.id.fetchingContentMessage);
        buttonText = (TextView) findViewById(R.id.buttonText);
        statusText = (TextView) findViewById(R.id.rootTextView);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.reorganise_dialog_title));
        progressDialog.setMessage(getResources().getString(R.string.reorganise_dialog_message));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.update_latest));

    }

    private void checkStoragePermission() {
        if (AppUtils.mapsExist(storagePath)) {
            // Only API 19 to 22 take this branch. Within it, 21 and 22 use a saved document tree,
            // while 19 and 20 only show the status text and never fetch. Every other API level
            // goes straight to fetchVersionInfo.
            if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                DebugLog.debug(getApplicationContext(), "Storage", "It is not write able");
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The saved value is the tree URI the user picked in onActivityResult, not the
                    // matched child folder, so the children are listed again on each launch.
                    String pathForDocumentList = getSharedPreferences("permissionLollipop", Context.MODE_PRIVATE).getString("pathForDocumentList", null);
                    DebugLog.debug(getApplicationContext(), "Storage", "It is lollipop");
                    if (pathForDocumentList != null) {
                        android.support.v4.provider.DocumentFile[] documentFiles = android.support.v4.provider.DocumentFile.fromTreeUri(this, Uri.parse(pathForDocumentList)).listFiles();
                        for (android.support.v4.provider.DocumentFile file : documentFiles) {
                            DebugLog.debug(getApplicationContext(), "Storage lollipop", "Found file " + file.getName() + " with size " + file.length());
                            // A document may have no display name, so the name is null-checked
                            // before the suffix test.
                            if (file.getName() != null) {
                                if (file.getName().toString().endsWith("Toppr")) {
                                    // The scan does not stop on a match, so if several children
                                    // end with the suffix, the last one in listing order becomes
                                    // documentRoot.
                                    documentRoot = file;
                                }
                            }
                        }
                        DebugLog.debug(getApplicationContext(), "Storage lollipop", "path set already " + Uri.parse(pathForDocumentList));
                        // A tree whose folder was removed, or that has no matching child, leads
                        // back to the permission dialog instead of fetching.
                        if (documentRoot != null && documentRoot.exists()) {
                            DebugLog.debug(getApplicationContext(), "Storage lollipop", "path set is correct " + Uri.parse(pathForDocumentList));
                            fetchVersionInfo();
                        } else {
                            DebugLog.debug(getApplicationContext(), "Storage lollipop", "path set is incorrect " + Uri.parse(pathForDocumentList));
                            showStoragePermissionDialog();
                        }
                    } else {
                        DebugLog.debug(getApplicationContext(), "Storage lollipop", "path is not set");
                        showStoragePermissionDialog();
                    }
                } else {
                    DebugLog.debug(getApplicationContext(), "Storage", "It is Kitkat");
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(getString(R.string.update_latest));
                }
            } else {
                DebugLog.debug(getApplicationContext(), "Storage", "It is write able");
                fetchVersionInfo();
            }
        }
    }

    /**
     * Asks the user to grant folder access, with a counter kept in shared preferences. The stored
     * count is read, incremented and checked against 1. While the stored value is 0, the only
     * value this method writes after showing, the check passes, so the dialog shows on this call
     * and the count is stored back as 0.
     */
    private void showStoragePermissionDialog() {
        SharedPreferences prefs = getSharedPreferences("permissionLollipop", Context.MODE_PRIVATE);
        int counts = prefs.getInt("dialogCount", 0);
        counts++;
        if (counts >= 1) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.lollipop_permission_dialog_title));

            // Accepting moves on to the picker with instructions; declining closes the activity
            // and explains why with a toast.
            builder.setMessage(getResources().getString(R.string.lollipop_permission_dialog_message)).setPositiveButton(getResources().getString(R.string.lollipop_permission_dialog_button_positive), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showFolderPickerDialog();
                }
            }).setNegativeButton(getResources().getString(R.string.lollipop_permission_dialog_button_negative), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    showToast(getString(R.string.lollipop_no_permission));
                }
            });
            android.support.v7.app.AlertDialog dialog = builder.create();
            dialog.show();
            counts = 0;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("dialogCount", counts);
        editor.commit();
    }

    /**
     * Shows an instruction image that can be pinch-zoomed through PinchZoomHandler, together with
     * a button that opens the system folder picker.
     */
    private void showFolderPickerDialog() {
        android.support.v7.app.AlertDialog.Builder aB = new android.support.v7.app.AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_lollipop_permission_layout, null);
        ImageView iv = (ImageView) view.findViewById(R.id.imageView);
        final PinchZoomHandler mTouchHandler = new PinchZoomHandler();
        iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mTouchHandler.handleTouch(v, event);
            }
        });
        aB.setTitle(getResources().getString(R.string.lollipop_permission_image_dialog_title));
        // The positive button gets a null listener here. Its real click handler is set once the
        // dialog is shown, and that replacement keeps the dialog from dismissing itself on click.
        aB.setView(view).setPositiveButton(getResources().getString(R.string.lollipop_permission_image_dialog_button_positive), null).setNegativeButton(getResources().getString(R.string.lollipop_permission_image_dialog_button_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showToast(getString(R.string.lollipop_no_permission));
                finish();
            }
        });
        permissionDialog = aB.create();
        permissionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface shownDialog) {
                // getButton only returns the button after the dialog has been shown, which is why
                // the handler is attached in the show listener.
                Button button = ((android.support.v7.app.AlertDialog) shownDialog).getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        // Request code 1 is not checked in onActivityResult, which handles any
                        // successful result.
                        startActivityForResult(intent, 1);
                    }
                });
            }
        });
        permissionDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        if (resultCode == Activity.RESULT_OK) {
            if (permissionDialog != null)
                permissionDialog.dismiss();
            Uri uri = resultIntent.getData();
            // Kept across restarts, as the saved tree is listed again on later launches.
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            DebugLog.debug(getApplicationContext(), "Storage", uri.toString());
            android.support.v4.provider.DocumentFile pickedDir = android.support.v4.provider.DocumentFile.fromTreeUri(this, uri);
            try {
                // Looks only at the direct children of the picked tree. The first child whose name
                // ends with the suffix becomes documentRoot, its parent tree URI is saved, and
                // fetching starts; the return ends the scan.
                for (android.support.v4.provider.DocumentFile file : pickedDir.listFiles()) {
                    DebugLog.debug(getApplicationContext(), "Storage", "Found file " + file.getName()
                            + " with size " + file.length());
                    if (file.getName() != null) {
                        if (file.getName().toString().endsWith("Toppr")) {
                            documentRoot = file;
                            SharedPreferences.Editor editor = getSharedPreferences("permissionLollipop", Context.MODE_PRIVATE).edit();
                            // Stores the picked parent tree, not the child, which matches how
                            // checkStoragePermission lists that tree to find the child again.
                            editor.putString("pathForDocumentList", uri.toString());
                            editor.commit();
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.standard_root_layout), getString(R.string.lollipop_permission_path_success), Snackbar.LENGTH_LONG);
                            snackbar.show();
                            fetchVersionInfo();
                            return;
                        }
                    }
                }
                // Reached when no child matched. The snackbar action reopens the picker dialog so
                // the user can pick another folder.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.standard_root_layout), getString(R.string.lollipop_permission_path_failed), Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.lollipop_permission_path_failed_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFolderPickerDialog();
                    }
                });
                snackbar.show();
            } catch (Exception e) {
                DebugLog.logException(getApplicationContext(), e);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.standard_root_layout), getString(R.string.lollipop_permission_path_failed), Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.lollipop_permission_path_failed_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFolderPickerDialog();
                    }
                });
                snackbar.show();
            }
        }
    }

    /**
     * This method is used to fetch the version of latest json from server and
     * check with current in-app version of JSON file.
     *
     */

    private void fetchVersionInfo() {
        // Without a network nothing on screen changes; only a debug line is logged. The catch here
        // only covers starting the task, since failures inside VersionFetchTask are reported in
        // its onPostExecute.
        if (AppUtils.isNetworkConnected(getApplicationContext())) {
            try {
                downloadLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                new VersionFetchTask().execute();
            } catch (Exception e) {
                loadingLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.update_error));
                DebugLog.error(getApplicationContext(), "No json found",
                        "Acme Json parsing error: " + e.getMessage());
            }
        } else {
            DebugLog.debug(getApplicationContext(), "No network", "Can't update");
        }
    }

    /**
     * Compares the in-app version of each map json with the version on the server.
     * When the server is newer and no up to date temp_<jsonname>.json exists,
     * the json is queued in downloadUrls and downloaded; if an up to date
     * temp json already exists the download list is computed directly.
     */

    private void compareVersions() {
        boolean tempJsonExists = false;
        // Pairs each local map with the server entry of the same file name; a map with no fetched
        // version is skipped.
        for (String localJson : versionInfo.keySet()) {
            for (String latestJson : latestVersions.keySet()) {
                if (localJson.equals(latestJson)) {
                    newVersion = latestVersions.get(latestJson);
                    appVersion = versionInfo.get(localJson).appVersion;
                    language = versionInfo.get(localJson).language;
                    syllabus = versionInfo.get(localJson).syllabus;
                    jsonName = versionInfo.get(localJson).jsonName;
                    DebugLog.debug(getApplicationContext(), "Json Version Detailing", "Current In-app Version: " + appVersion + "\tNew Version: " + newVersion);
                    // Versions compare as floats, so for example "2.5" from the server against
                    // "2.0" in the app counts as newer, while an equal or lower server value skips
                    // the map.
                    if (Float.parseFloat(newVersion) > Float.parseFloat(appVersion)) {
                        DebugLog.debug(getApplicationContext(), "New Version Available", "New Version " + newVersion);
                        // The temp copy sits next to the maps folder as storagePath/temp_<map file
                        // name>, the path readLatestMaps and applyDownloadedFiles look for.
                        String tempJsonPath = storagePath + "/temp_" + latestJson;
                        File tempJsonFile = new File(tempJsonPath);
                        if (!tempJsonFile.exists()) {
                            DebugLog.debug(getApplicationContext(), "File not Exists", "Downloading " + newVersion);
                            // Everything staged under temp is removed whenever a map JSON is
                            // queued for download, so staged videos from an earlier run are not
                            // kept.
                            deleteRecursively(new File(storagePath + "/temp"));
                            // The remote URL is made of the encoded language and syllabus, a fixed
                            // folder, Maps and the jsonName field. It is mapped to the local temp_
                            // path.
                            downloadUrls.put("https://cdn.example/media/" + language + File.separator + syllabus + "/Toppr" + "/Maps" + File.separator + jsonName, tempJsonPath);
                        } else {
                            try {
                                String jsonData = JsonFileReader.readTextFile(tempJsonPath);
                                JSONObject obj = new JSONObject(jsonData);
                                // The temp copy counts as current only if its version string
                                // equals the server string exactly. For example, "2" against "2.0"
                                // differs here and is downloaded again.
                                if (obj.getString("version").equals(newVersion)) {
                                    DebugLog.debug(getApplicationContext(), "File Exists", latestJson + "temp.json Exists latest no need to download");
                                    tempJsonExists = true;
                                } else {
                                    DebugLog.debug(getApplicationContext(), "File Exists", latestJson + "temp.json is at old version" + "." + "Need to download & replace");
                                    deleteLocalFile(tempJsonFile);
                                    deleteRecursively(new File(storagePath + "/temp"));
                                    downloadUrls.put("https://cdn.example/media/" + language + File.separator + syllabus + "/Toppr" + "/Maps" + File.separator + jsonName, tempJsonPath);
                                }
                            } catch (Exception e) {
                                DebugLog.debug(getApplicationContext(), "JSON ERROR", latestJson + "temp.json Parsing Error.Need to download & replace");
                                deleteRecursively(new File(storagePath + "/temp"));
                                deleteLocalFile(tempJsonFile);
                                downloadUrls.put("https://cdn.example/media/" + language + File.separator + syllabus + "/Toppr" + "/Maps" + File.separator + jsonName, tempJsonPath);
                            }

                        }
                    } else {
                        DebugLog.debug(getApplicationContext(), "Latest Version Exists", "Json is latest " + appVersion + " No updates available");
                    }
                }
            }
        }
        // Queued downloads come first, and computeDownloadList runs later from
        // TempJsonDownloadTask. Without downloads the list is computed only if some map already
        // had a current temp copy; otherwise the screen reports that everything is current.
        if (downloadUrls != null && downloadUrls.size() > 0) {
            new TempJsonDownloadTask().execute(downloadUrls);
        } else {
            if (tempJsonExists == true) {
                computeDownloadList();
            } else {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.update_latest));
                downloadLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                DebugLog.debug(getApplicationContext(), "Latest Version Exists", "Json is latest " + appVersion + " No updates available");
            }
        }
    }

    /**
     * Shows the download panel. With code 0 the button opens the download dialog,
     * otherwise it copies the already downloaded temp content into place.
     * Both paths check the available storage first.
     */
    private void showDownloadSummary(final float requiredSpaceMb, final float freeSpaceMb, int code,
                                     final List<String> videoUrls, final List<String> downloadPaths,
                                     final List<String> existingLocalPaths, final List<String> latestPaths, List<String> totalPathsToKeep,
                                     final List<String> totalPathsToDelete) {
        loadingLayout.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.VISIBLE);
        // Code 0 means there are videos to fetch, so the button opens the download dialog. Any
        // other code means only staged content needs putting in place.
        if (code == 0) {
            warningText.setVisibility(View.VISIBLE);
            // Sizes under 1024 MB are shown in MB, larger ones in GB. For example, 1536 MB becomes
            // "1.50 GB". String.format uses the default locale, so the decimal separator can be a
            // comma.
            if (requiredSpaceMb < 1024) {
                buttonText.setText(getResources().getString(R.string.download_button) + "("
                        + String.format("%.2f", requiredSpaceMb) + " MB)");
                downloadMessageText.setText(getResources().getString(R.string.download_message));
            } else {
                buttonText.setText(getResources().getString(R.string.download_button) + "("
                        + String.format("%.2f", requiredSpaceMb / 1024) + " GB)");
                downloadMessageText.setText(getResources().getString(R.string.download_message));
            }
            // existingLocalPaths travels in the plan as currentPaths, so after the download
            // applyDownloadedFiles can delete local videos missing from latestPaths.
            downloadPlan = new DownloadPlan(videoUrls, downloadPaths, existingLocalPaths, latestPaths);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The space is checked at click time, not when the panel is built. FileUtils
                    // returning -1 is treated as unknown and does not block the download.
                    float availableSpace = FileUtils.getAvailableSpaceMb(
                            getApplicationContext(), storagePath);
                    // The required space is the download size plus freeSpaceMb, which
                    // computeDownloadList passes as 0.
                    if (availableSpace != -1 && availableSpace < requiredSpaceMb
                            + freeSpaceMb) {
                        showToast(getResources()
                                .getString(R.string.no_storage));
                    } else {
                        dialogFragment = new DownloadDialogFragment();
                        dialogFragment.show(fragmentManager,
                                "Dialog Fragment");
                    }
                }
            });
        } else {
            downloadMessageText.setText(getResources().getString(R.string.reorganise_message));
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The panel is hidden before the space check, so when space is short only the
                    // toast appears and the panel stays hidden.
                    downloadLayout.setVisibility(View.GONE);
                    float availableSpace = FileUtils.getAvailableSpaceMb(
                            getApplicationContext(), storagePath);
                    if (availableSpace != -1 && availableSpace < requiredSpaceMb
                            + freeSpaceMb) {
                        showToast(getResources()
                                .getString(R.string.no_storage));
                    } else {
                        fetchingText.setText(getResources().getString(R.string.post_downloading_message));
                        loadingLayout.setVisibility(View.VISIBLE);
                        // Mode 1 makes applyDownloadedFiles show the reorganised message instead
                        // of the downloaded one.
                        startCopyTempTask(existingLocalPaths, latestPaths, 1);
                    }
                }
            });
        }
    }

    /**
     * Needs downloadPlan and a shown dialogFragment, both set up by showDownloadSummary. The close
     * button cancels the task with interruption, and doInBackground checks isCancelled before each
     * file and each chunk.
     */
    public void startVideoDownload() {
        downloadTask = new VideoDownloadTask();
        downloadTask.execute(downloadPlan);
        dialogFragment.closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                downloadTask.cancel(true);
                dialogFragment.getDialog().dismiss();

            }
        });
    }

    /**
     * Creates missing parent folders through the document tree, from the top down. Recursion
     * reaches the first existing ancestor before any folder is made. For example, for
     * root/temp/A/Videos/v.mp4 with only root/temp existing, the call for root/temp/A/Videos
     * creates /temp/A, then the original call creates /temp/A/Videos. documentRoot must be
     * non-null.
     */
    private void createParentFolders(File targetLocation) {
        if (!targetLocation.getParentFile().exists()) {
            createParentFolders(targetLocation.getParentFile());
            DebugLog.debug(getApplicationContext(), "Copy new folder", "Creating new folder");
            String pathTemp = targetLocation.getPath().replace(FileUtils.getPathFromUri(getApplicationContext(), documentRoot.getUri()), "");
            FileUtils.documentFolder(documentRoot, new File(pathTemp).getParent());
        }
    }

    private void showToast(String message) {
        // Cancels the previous toast so a new message replaces it instead of waiting in a queue.
        // On the first call toast is null and the exception is ignored.
        try {
            toast.cancel();
        } catch (Exception e) {
        }
        toast = Toast.makeText(getApplicationContext(), message,
                Toast.LENGTH_LONG);
        toast.show();
    }


    /**
     * With a document tree, the path relative to the root is encoded and appended to the root's
     * URI string. Uri.encode also encodes "/", so "/temp_a.json" is appended as "%2Ftemp_a.json".
     */
    private void deleteLocalFile(File toDelete) {
        if (documentRoot == null) {
            toDelete.delete();
        } else {
            String pathTemp = toDelete.getPath().replace(FileUtils.getPathFromUri(getApplicationContext(), documentRoot.getUri()), "");
            Uri uri = Uri.parse(documentRoot.getUri().toString() + Uri.encode(pathTemp));
            android.support.v4.provider.DocumentFile.fromSingleUri(getApplicationContext(), uri).delete();
        }
    }

    /**
     * Dispatches on the source type, so copying a folder recurses through copyDirectory and a file
     * is written by copyFileContents.
     */
    private void copyPath(File sourceLocation, File targetLocation) throws IOException {
        if (sourceLocation.isDirectory()) {
            copyDirectory(sourceLocation, targetLocation);
        } else {
            copyFileContents(sourceLocation, targetLocation);
        }
    }

    /**
     * Mirrors the source tree into the target, merging with folders already there and overwriting
     * files of the same name. The target folder itself is made with File.mkdir even when a
     * document tree is in use.
     */
    private void copyDirectory(File sourceLocation, File targetLocation)
            throws IOException {
        if (!targetLocation.exists()) {
            targetLocation.mkdir();
        }
        // list() gives child names only, so each child path is rebuilt under both the source and
        // the target.
        for (String child : sourceLocation.list()) {
            copyPath(new File(sourceLocation, child), new File(targetLocation,
                    child));
        }
    }

    private void copyFileContents(File sourceLocation, File targetLocation) throws IOException {

        InputStream in = new FileInputStream(sourceLocation);
        OutputStream out = null;
        // Without a document tree, missing parents are made with mkdirs and an existing target is
        // truncated by FileOutputStream.
        if (documentRoot == null) {
            if (!targetLocation.getParentFile().exists()) {
                DebugLog.debug(getApplicationContext(), "Copy new folder", "Creating new folder");
                targetLocation.getParentFile().mkdirs();
            }
            out = new FileOutputStream(targetLocation);
        } else {
            // Relative path of the target inside the document root; it is used both to find the
            // target's folder and to build the URI of an existing target.
            String pathTemp = targetLocation.getPath().replace(FileUtils.getPathFromUri(getApplicationContext(), documentRoot.getUri()), "");
            if (!targetLocation.getParentFile().exists()) {
                DebugLog.debug(getApplicationContext(), "Copy new folder", "Creating new folder");
            }
            // An existing target is opened through a URI built from the relative path. A missing
            // one is created in its folder, made first where missing, with a MIME type picked by
            // extension.
            if (!targetLocation.exists()) {
                android.support.v4.provider.DocumentFile file;
                android.support.v4.provider.DocumentFile folder = FileUtils.documentFolder(documentRoot, new File(pathTemp).getParent());
                if (pathTemp.endsWith(".mp4")) {
                    file = folder.createFile("video/mp4", targetLocation.getName());
                } else if (pathTemp.endsWith(".json")) {
                    file = folder.createFile("application/json", targetLocation.getName());
                } else {
                    file = folder.createFile("application/octet-stream", targetLocation.getName());
                }
                out = getContentResolver().openOutputStream(file.getUri());
            } else {

                Uri uri = Uri.parse(documentRoot.getUri().toString() + Uri.encode(pathTemp));
                out = getContentResolver().openOutputStream(uri);
            }
        }
        // Copies in 1 KB chunks until read returns 0 or -1. Both streams are closed on every
        // outcome, which also commits a provider-backed write.
        byte[] buf = new byte[1024];
        int len;
        try {
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }

    }

    private void computeDownloadList() {
        try {
            // The local index comes from the current maps and the latest one from the maps with
            // temp_ copies in their place. If either index fails to build, buildVideoIndex returns
            // null and the catch below reports an update error.
            VideoIndex localLists = buildVideoIndex(readLocalMaps());
            VideoIndex latestLists = buildVideoIndex(readLatestMaps());
            List<String> localLabels = localLists.getLabels();
            List<String> localPaths = localLists.getPaths();
            List<String> localDates = localLists.getDates();
            List<String> latestLabels = latestLists.getLabels();
            List<String> latestPaths = latestLists.getPaths();
            List<String> latestDates = latestLists.getDates();
            List<String> latestSizes = latestLists.getSizes();
            List<String> videosToRemove = new ArrayList<String>();
            List<String> downloadPaths = new ArrayList<String>();
            List<String> videosToDownload = new ArrayList<String>();
            List<String> itemsToAskForDeletion = new ArrayList<String>();
            float space = 0;
            boolean upToDate;
            int latestIndex = 0;
            // Each latest lesson id is searched for linearly in the local labels. A missing id, or
            // a date string that differs from the local one, marks the video for download.
            for (String video : latestLabels) {
                upToDate = false;
                int localIndex = 0;
                for (String video2 : localLabels) {
                    if (video.equals(video2)) {
                        // Dates are compared as plain strings, so any change in text counts as a
                        // new version.
                        upToDate = latestDates.get(latestIndex).equals(localDates.get(localIndex));
                        break;
                    }
                    localIndex++;
                }
                // New videos and videos whose date changed are downloaded
                if (!upToDate) {
                    DebugLog.debug(getApplicationContext(), "Download ", "https://cdn.example/media/"
                            + language + File.separator + syllabus + "/Toppr"
                            + Uri.encode(latestPaths.get(latestIndex), "/"));
                    // Uri.encode with "/" allowed keeps the path structure and escapes the rest.
                    // For example, "/Videos/My Lesson.mp4" becomes "/Videos/My%20Lesson.mp4". The
                    // unencoded path goes to downloadPaths for the local file.
                    videosToDownload.add("https://cdn.example/media/"
                            + language + File.separator + syllabus + "/Toppr"
                            + Uri.encode(latestPaths.get(latestIndex), "/"));
                    downloadPaths.add(latestPaths.get(latestIndex));
                    String size = latestSizes.get(latestIndex);
                    // Sizes are strings with a three-character unit suffix. " KB" values are
                    // turned into MB, so "512 KB" adds 0.5. Anything else is taken as MB after
                    // dropping its last three characters, so "20.5 MB" adds 20.5.
                    if (size.endsWith(" KB")) {
                        space += Float.parseFloat(size.substring(0, size.length() - 3)) / 1024;
                    } else {
                        space += Float.parseFloat(size.substring(0, size.length() - 3));
                    }
                }
                latestIndex++;
            }
            float deleteSpace = 0;
            if (videosToDownload.size() > 0) {
                // The last two lists are always empty here.
                showDownloadSummary(space, deleteSpace, 0, videosToDownload, downloadPaths, localPaths, latestPaths, videosToRemove, itemsToAskForDeletion);

            } else {
                // With nothing new to download, the panel still appears in code 1, whose button
                // applies the staged temp maps.
                showDownloadSummary(space, deleteSpace, 1, videosToDownload, downloadPaths, localPaths, latestPaths, videosToRemove, itemsToAskForDeletion);
            }
        } catch (Exception e) {
            DebugLog.logException(getApplicationContext(), e);
            DebugLog.error(getApplicationContext(), "No json found","Json parsing error: " + e.getMessage());
            loadingLayout.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(getString(R.string.update_error));
        }
    }

    /**
     * Runs ReorganiseTask; code is carried through to applyDownloadedFiles to pick the final
     * status message.
     */
    private void startCopyTempTask(List<String> currentPaths,
                                   List<String> latestPaths, int code) {
        new ReorganiseTask(currentPaths,latestPaths,code)
                .execute();
    }

    private void applyDownloadedFiles(List<String> currentPaths,
                                      List<String> latestPaths, int code) {
        try {
            // Videos listed locally but absent from the latest maps. For example, current
            // [/Videos/a.mp4, /Videos/b.mp4] minus latest [/Videos/b.mp4] deletes /Videos/a.mp4;
            // removeAll drops every equal entry.
            List<String> videosToDelete = new ArrayList<String>(currentPaths);
            videosToDelete.removeAll(latestPaths);
            for (String path : videosToDelete) {
                File video=new File(storagePath + File.separator+ path);
                // A path such as "/../x" resolves outside storagePath and is skipped instead of
                // deleted.
                if (!isWithinFolder(new File(storagePath), video)) {
                    DebugLog.debug(getApplicationContext(), "Delete", "Skipping path outside storage " + path);
                    continue;
                }
                deleteRecursively(video);
                File parent=video.getParentFile();
                // listFiles gives null when the parent cannot be listed, and the parent is then
                // kept. An empty parent folder left by the deletion is removed.
                File[] childList=parent.listFiles();
                if(childList != null&&childList.length==0){
                    deleteLocalFile(parent);
                }
            }
            List<String> jsonFiles = new ArrayList<String>();
            File mediaFiles = new File(storagePath + "/Maps");
            File[] child = mediaFiles.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname.isFile()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // Each map in Maps is overwritten by its temp_ copy, which is then deleted. A failure
            // on one map is logged and the rest still go ahead.
            for (File file : child) {
                try {
                    File sourceJsonFile = new File(storagePath + "/temp_" + file.getName());
                    if (sourceJsonFile.exists()) {
                        copyPath(sourceJsonFile, file);
                        deleteLocalFile(sourceJsonFile);

                    }
                } catch (Exception e) {
                    DebugLog.logException(getApplicationContext(), e);
                    continue;
                }

            }
            // Staged videos have been copied into place by ReorganiseTask by now, so the whole
            // temp folder is removed.
            deleteRecursively(new File(storagePath + "/temp"));
            ((VideoApplication) getApplicationContext()).setJsonData(null);
            loadingLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            if (code == 1) {
                statusText.setText(getString(R.string.video_reorganised));
            } else {
                statusText.setText(getString(R.string.video_downloaded));
            }
        } catch (Exception e) {
            DebugLog.logException(getApplicationContext(), e);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(getString(R.string.update_error));
            DebugLog.error(getApplicationContext(), "Error", e.getMessage());
        }
    }

    /**
     * Both paths are made canonical, which resolves ".." and symbolic links. A separator is added
     * to the base so that, for example, base /data/store rejects /data/store2/x. The base folder
     * itself is also rejected, since its path has no trailing separator.
     */
    private static boolean isWithinFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * Depth-first: children go before their folder, because a directory must be empty to be
     * deleted. Each delete goes through deleteLocalFile, so it also works through the document
     * tree.
     */
    private void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        deleteLocalFile(file);
    }

    /**
     * Copies the staged tree over the storage folder on a worker thread while the progress dialog
     * is up, then applies deletions and map swaps on the UI thread.
     */
    public class ReorganiseTask extends AsyncTask<File, String, String> {

        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the background result
         * visible to onPostExecute.
         */
        boolean copySucceeded = false;
        int mode;
        List<String> currentPaths;
        List<String> latestPaths;
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            progressDialog.show();
        }
        public ReorganiseTask( List<String> currentPaths,
                               List<String> latestPaths,int mode) {
            this.mode=mode;
            this.currentPaths = currentPaths;
            this.latestPaths = latestPaths;
        }

        @Override
        protected String doInBackground(File... args) {
            try {
                File baseFolder=new File(storagePath);
                // The staged tree mirrors the storage folder's layout. For example,
                // temp/<folder>/Videos/a.mp4 is copied to storagePath/Videos/a.mp4.
                File sourceFolder = new File(storagePath + "/temp/Toppr");
                // A missing staging folder still counts as success, which lets the code 1 path
                // apply temp maps without any staged videos.
                if(sourceFolder.exists()){
                    DebugLog.debug(getApplicationContext(),"Temp copy","temp folder exists copying it");
                    copyPath(sourceFolder,baseFolder);
                }
                copySucceeded = true;
            } catch (Exception e) {
                DebugLog.debug(getApplicationContext(),"Error","Error in copying files");
                copySucceeded = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // On failure only the dialog is dismissed; no status text is set here.
            if (copySucceeded) {
                try {
                    applyDownloadedFiles(currentPaths, latestPaths, mode);
                } catch (Exception e) {
                    DebugLog.logException(getApplicationContext(),e);
                }
            }
        }
    }

    /**
     * Downloads each planned video into storagePath/temp/<folder>/<relative path>, resuming
     * partial files when writing through java.io. The paths it keeps are passed to ReorganiseTask
     * on success.
     */
    public class VideoDownloadTask extends AsyncTask<DownloadPlan, String, String> {
        List<String> currentPaths;
        List<String> latestPaths;
        List<String> relativePaths;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadSuccess = false;
        }


        @Override
        protected String doInBackground(DownloadPlan... links) {
            try {
                List<String> videosToDownload = links[0].videoUrls;
                relativePaths = links[0].downloadPaths;
                currentPaths = links[0].currentPaths;
                latestPaths = links[0].latestPaths;
                // Closing the download dialog cancels the task, which stops before the next file
                // and before the next chunk.
                for (int i = 0; i < videosToDownload.size() && !isCancelled(); i++) {
                    downloadSuccess = false;
                    dialogFragment.setProgressText(i + 1 + "", videosToDownload.size() + "");
                    URL url = new URL(videosToDownload.get(i));
                    DebugLog.debug(getApplicationContext(), "Download", videosToDownload.get(i));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    long count = 0;
                    //Write the downloaded data into a file
                    String finalPath = storagePath + "/temp/Toppr" + File.separator + relativePaths.get(i);
                    File targetFile = new File(finalPath);
                    // Rejects any relative path that resolves outside the staging folder before
                    // anything is written, and the whole task then fails.
                    if (!isWithinFolder(new File(storagePath + "/temp/Toppr"), targetFile)) {
                        throw new IOException("Invalid file path " + relativePaths.get(i));
                    }
                    if (!targetFile.exists()) {
                        targetFile.getParentFile().mkdirs();
                    }
                    // Resuming applies only without a document tree. For example, with 300 KB on
                    // disk the request asks for "bytes=307200-". Through the tree, count stays 0
                    // and the file is written from the start.
                    if (targetFile.exists() && documentRoot == null) {
                        count = (int) targetFile.length();
                        conn.setRequestProperty("Range", "bytes=" + targetFile.length() + "-");
                        DebugLog.debug(getApplicationContext(), "Download", "File exists begin from " + targetFile.length());
                    } else {
                        conn.setRequestProperty("Range", "bytes=" + count + "-");
                        DebugLog.debug(getApplicationContext(), "Download", "File not exists start from " + 0);
                    }
                    conn.connect();
                    // A server that answers a range with the whole file (not 206) starts the file
                    // again from byte 0.
                    if (count > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        count = 0;
                    }
                    int lenghtOfFile = conn.getContentLength();
                    DebugLog.debug(getApplicationContext(), "Download", "Length of file" + (lenghtOfFile + count) / 1024);
                    //downloading the file
                    if (lenghtOfFile > 0 || !targetFile.exists()) {
                        if (lenghtOfFile > 0) {
                            // The first progress figure counts bytes already on disk. For example,
                            // 300 KB present and 700 KB remaining gives 30.
                            int percent = (int) ((100 * count) / (lenghtOfFile + count));
                            publishProgress("" + percent);
                            InputStream input = new BufferedInputStream(conn.getInputStream());
                            OutputStream output = null;
                            if (documentRoot == null) {
                                FileOutputStream fos;
                                // A fresh download truncates the file and a resumed one appends
                                // after the bytes already present.
                                if (count == 0) {
                                    fos = new FileOutputStream(finalPath);
                                } else {
                                    fos = new FileOutputStream(finalPath, true);
                                }
                                output = new BufferedOutputStream(fos, 1024);
                            } else {
                                createParentFolders(targetFile);
                                if (targetFile.exists()) {
                                    String pathTemp = targetFile.getPath().replace(FileUtils.getPathFromUri(getApplicationContext(), documentRoot.getUri()), "");
                                    Uri uri = Uri.parse(documentRoot.getUri().toString() + Uri.encode(pathTemp));
                                    output = getContentResolver().openOutputStream(uri, "rw");
                                } else {
                                    // The folder is resolved inside the document root from the
                                    // staging prefix and the relative path's parent. An existing
                                    // document of the same name is reused instead of creating a
                                    // duplicate.
                                    android.support.v4.provider.DocumentFile folder = FileUtils.documentFolder(documentRoot, new File("/temp/Toppr/" + relativePaths.get(i)).getParent());
                                    android.support.v4.provider.DocumentFile file = folder.findFile(targetFile.getName());
                                    if (file == null) {
                                        file = folder.createFile("video/mp4", targetFile.getName());
                                    }
                                    output = getContentResolver().openOutputStream(file.getUri());
                                }

                            }

                            byte data[] = new byte[1024];
                            int read = 0;
                            // The expected total is the bytes on disk plus the bytes the server is
                            // sending, so the percentage covers the whole file.
                            long fileSize = count + lenghtOfFile;
                            try {
                                // The loop ends at end of stream or on cancellation. The finally
                                // block closes both streams and the connection either way,
                                // including when a write throws.
                                while (!isCancelled() && (read = input.read(data, 0, 1024)) >= 0) {
                                    // writing data to file
                                    output.write(data, 0, read);
                                    // updating progress bar
                                    count += read;
                                    int percentage = (int) ((((float) Math.abs(count) * 100)) / fileSize);
                                    dialogFragment.setProgress(percentage + "");
                                }
                                output.flush();
                            } finally {
                                // closing streams, also on an error
                                output.close();
                                input.close();
                                conn.disconnect();
                            }
                        } else {
                            downloadSuccess = false;
                            DebugLog.debug(getApplicationContext(), "Download", "File Not found on server");
                            return null;
                        }
                    } else {
                        downloadSuccess = true;
                        DebugLog.debug(getApplicationContext(), "Download", "File Already downloaded");
                        continue;
                    }

                }
                downloadSuccess = true;
            } catch (Exception e) {
                DebugLog.error(getApplicationContext(), "Error Downloading ", "error occur in downloading videos " + e.getMessage());
                DebugLog.logException(getApplicationContext(), e);
                downloadSuccess = false;

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread with the initial percentage published before the copy loop.
            dialogFragment.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The dialog may already be gone, for example after the close button dismissed it,
                // so a failure here is ignored.
                dialogFragment.getDialog().dismiss();
            } catch (Exception e) {
                e.getMessage();
            }
            // Connectivity is checked first, so with no network the no-internet toast is shown
            // whatever the task's result was.
            if (!AppUtils.isNetworkConnected(getApplicationContext())) {
                showToast(getResources().getString(R.string.toast_download_no_internet));
            } else {
                if (!downloadSuccess) {
                    showToast(getResources().getString(R.string.toast_download_failed));
                } else {
                    showToast(getResources().getString(R.string.toast_download_success));
                    downloadLayout.setVisibility(View.GONE);
                    fetchingText.setText(getResources().getString(R.string.post_downloading_message));
                    loadingLayout.setVisibility(View.VISIBLE);
                    // Mode 0 makes the final status read as downloaded instead of reorganised.
                    startCopyTempTask(currentPaths, latestPaths, 0);
                }
            }

        }
    }

    /**
     * Fetches each queued map JSON to its temp_ path. A missing file on the server stops the run
     * as a failure, and success leads on to computeDownloadList.
     */
    private class TempJsonDownloadTask extends AsyncTask<Map<String, String>, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Map<String, String>... links) {
            try {
                for (String jsonUrl : links[0].keySet()) {
                    URL url = new URL(jsonUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    //Write the downloaded data into a file
                    String finalPath = links[0].get(jsonUrl);
                    File tempJson = new File(finalPath);
                    long count = 0;
                    // Always asks from byte 0, so count stays 0 and the local file is truncated
                    // and written in full.
                    conn.setRequestProperty("Range", "bytes=" + 0 + "-");
                    DebugLog.debug(getApplicationContext(), "Downloading File", "Downloading " + url);
                    conn.connect();
                    int lenghtOfFile = conn.getContentLength();
                    DebugLog.debug(getApplicationContext(), "Length of file", "File Size" + lenghtOfFile / 1024);
                    //downloading the file
                    if (lenghtOfFile <= 0 && tempJson.exists()) {
                        DebugLog.debug(getApplicationContext(), "Temp.json", "File Already downloaded");
                        downloadSuccess = true;
                        continue;
                    } else if (lenghtOfFile <= 0) {
                        DebugLog.debug(getApplicationContext(), "Temp.json", "File Not found on server");
                        downloadSuccess = false;
                        return null;
                    } else {
                        InputStream input = new BufferedInputStream(conn.getInputStream());
                        OutputStream output = null;
                        if (documentRoot == null) {
                            FileOutputStream fos;
                            if (count == 0) {
                                fos = new FileOutputStream(finalPath);
                            } else {
                                fos = new FileOutputStream(finalPath, true);
                            }
                            output = new BufferedOutputStream(fos, 1024);
                        } else {
                            // Through the document tree the temp JSON is looked up by name
                            // directly under the root folder and created as JSON if absent.
                            android.support.v4.provider.DocumentFile file = documentRoot.findFile(new File(finalPath).getName());
                            if (file == null) {
                                file = documentRoot.createFile("application/json", new File(finalPath).getName());
                            }
                            output = getContentResolver().openOutputStream(file.getUri());

                        }
                        byte data[] = new byte[1024];
                        int read = 0;
                        while ((read = input.read(data, 0, 1024)) >= 0) {
                            // writing data to file
                            output.write(data, 0, read);
                            count += read;
                        }
                        downloadSuccess = true;
                        output.flush();
                        // closing streams
                        output.close();
                        input.close();
                    }
                }
            } catch (Exception e) {
                DebugLog.error(getApplicationContext(), "Downloading Error", "Error in downloading temp.json \n " + e.getMessage());
                DebugLog.logException(getApplicationContext(), e);
                downloadSuccess = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // True only if every entry was processed without an early return or exception, since
            // each of those leaves it false.
            if (downloadSuccess) {
                DebugLog.debug(getApplicationContext(), "temp json downloaded", "Downloaded Complete ");
                computeDownloadList();
            } else {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.update_error));
                DebugLog.debug(getApplicationContext(), "temp json downloading", "Downloaded Failed ");
                loadingLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Reads every map in Maps, records its local version data, and fetches the matching version
     * text from the server. Any unreadable map, failed request or non-numeric version ends the run
     * with success false.
     */
    private class VersionFetchTask extends AsyncTask<String, String, String> {
        boolean success = false;
        String latestVersion;

        @Override
        protected String doInBackground(String... params) {
            try {
                File mediaFiles = new File(storagePath + "/Maps");
                // listFiles gives null if Maps is missing, and the resulting exception is caught
                // below as a failure.
                File[] child = mediaFiles.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        if (pathname.isFile()) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                // With an empty Maps folder the loop does nothing and success stays false, so the
                // error status is shown.
                for (File file : child) {
                    String jsonFile = file.getAbsolutePath().toString();
                    String data = JsonFileReader.readTextFile(jsonFile);
                    JSONObject obj = new JSONObject(data);
                    appVersion = obj.getString("version");
                    language = obj.getString("language");
                    syllabus = obj.getString("syllabus");
                    jsonName = obj.getString("jsonName");
                    jsonVersionName = obj.getString("jsonVersionName");
                    // Language and syllabus become URL path segments and are encoded once here.
                    // For example, "Social Studies" becomes "Social%20Studies".
                    language = Uri.encode(language);
                    syllabus = Uri.encode(syllabus);
                    versionInfo.put(file.getName(), new MapVersionInfo(appVersion, language, syllabus, jsonName, jsonVersionName));
                    URL versionUrl = new URL("https://cdn.example/media/" + language + File.separator + syllabus + "/Toppr" + "/Maps" + File.separator + jsonVersionName);
                    DebugLog.debug(getApplicationContext(), "New version", "getting version from  " + versionUrl);
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(versionUrl.openStream()));
                    String inputLine;
                    String stringValue = "";
                    try {
                        // Lines are joined with no separator, so a version split over lines as
                        // "2." and "5" reads as "2.5".
                        while ((inputLine = in.readLine()) != null)
                            stringValue = stringValue + inputLine;
                    } finally {
                        in.close();
                    }
                    try {
                        stringValue = stringValue.trim();
                        // Parsed only to reject text that is not a number; the stored value is the
                        // trimmed string.
                        Float.parseFloat(stringValue);
                        latestVersion = stringValue;
                        latestVersions.put(file.getName(), latestVersion);
                        success = true;
                    } catch (Exception e) {
                        DebugLog.logException(getApplicationContext(), e);
                        success = false;
                        return null;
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

        @Override
        protected void onPostExecute(String result) {

            if (success) {
                // Holds the version of the last map fetched; compareVersions then sets newVersion
                // again per map from latestVersions.
                newVersion = latestVersion;
                compareVersions();
            } else {
                newVersion = null;
                loadingLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.update_error));
            }
        }
    }

    /**
     * Parses every map file under Maps. A file that fails to read or parse is logged and left out,
     * so the list can be shorter than the folder.
     */
    private List<JSONObject> readLocalMaps() {
        List<JSONObject> jsonCollection = new ArrayList<JSONObject>();
        File mediaFiles = new File(storagePath + "/Maps");
        File[] child = mediaFiles.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isFile()) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        for (File file : child) {
            try {
                String jsonFile = file.getAbsolutePath().toString();
                String strData = JsonFileReader.readTextFile(jsonFile);
                JSONObject jsonData = new JSONObject(strData);
                jsonCollection.add(jsonData);
            } catch (Exception e) {
                DebugLog.logException(getApplicationContext(), e);
            }

        }
        return jsonCollection;
    }

    /**
     * Same as readLocalMaps, except a map's temp_ copy next to the Maps folder is read instead of
     * the map when it exists.
     */
    private List<JSONObject> readLatestMaps() {
        List<JSONObject> jsonCollection = new ArrayList<JSONObject>();
        File mediaFiles = new File(storagePath + "/Maps");
        File[] child = mediaFiles.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isFile()) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        for (File file : child) {
            try {
                JSONObject jsonData;
                File tempFile = new File(storagePath + "/temp_" + file.getName());
                if (tempFile.exists()) {
                    String jsonFile = new File(storagePath + "/temp_" + file.getName()).getAbsolutePath().toString();
                    String strData = JsonFileReader.readTextFile(jsonFile);
                    jsonData = new JSONObject(strData);
                    jsonCollection.add(jsonData);
                } else {
                    String jsonFile = file.getAbsolutePath().toString();
                    String strData = JsonFileReader.readTextFile(jsonFile);
                    jsonData = new JSONObject(strData);
                    jsonCollection.add(jsonData);
                }

            } catch (Exception e) {
                DebugLog.logException(getApplicationContext(), e);
            }

        }
        return jsonCollection;
    }


    /**
     * Flattens maps into one entry per lesson id. Each map's "json" object holds arrays of
     * chapters, each with a "lessons" array. A lesson with id "L1", size "20 MB" and storedName
     * "a.mp4" becomes label L1 with path /Videos/a.mp4. An id repeated across maps keeps the last
     * entry read. Any parse error makes the whole result null.
     */
    private VideoIndex buildVideoIndex(List<JSONObject> json) {
        HashMap<String, LessonEntry> map = new HashMap<String, LessonEntry>();
        List<String> labels = new ArrayList<String>();
        List<String> paths = new ArrayList<String>();
        List<String> dates = new ArrayList<String>();
        List<String> sizes = new ArrayList<String>();
        VideoIndex lessons;
        try {
            for (JSONObject jsonMap : json) {
                JSONObject obj = jsonMap.getJSONObject("json");
                Iterator<String> std = obj.keys();
                while (std.hasNext()) {
                    String key = std.next();
                    JSONArray chapters = obj.getJSONArray(key);
                    for (int i = 0; i < chapters.length(); i++) {
                        JSONObject chapter = chapters.getJSONObject(i);
                        JSONArray lessonsListJson = chapter.getJSONArray("lessons");
                        for (int j = 0; j < lessonsListJson.length(); j++) {
                            JSONObject lesson = lessonsListJson.getJSONObject(j);
                            map.put(lesson.getString("id").toString(), new LessonEntry(lesson.getString("date").toString(), lesson.getString("size").toString(), "/Videos" + File.separator
                                    + lesson.getString("storedName")));
                        }
                    }
                }
            }
            // All four lists are filled in one pass over the same keys, so index i in each refers
            // to the same lesson, although the HashMap order is arbitrary.
            for (String key : map.keySet()) {
                labels.add(key);
                dates.add(map.get(key).date);
                sizes.add(map.get(key).size);
                paths.add(map.get(key).path);
            }
            // The constructor takes paths before sizes and dates last, unlike the order the lists
            // are filled in.
            lessons = new VideoIndex(labels, paths, sizes, dates);
        } catch (Exception e) {
            DebugLog.error(getApplicationContext(), "No json found", "Json parsing error: " + e.getMessage());
            DebugLog.logException(getApplicationContext(), e);
            lessons = null;
        }
        return lessons;
    }
}
