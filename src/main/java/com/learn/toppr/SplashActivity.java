/*
 * Decides where the app goes at launch. onCreate queues a version request, and ConfigCallback
 * either stops at a forced-update dialog or, after an optional update notification, starts the
 * storage permission flow; the flow also starts when the request fails. With permission granted,
 * resolveTopprPath finds the content folder, and routeToNextScreen picks the next screen from the
 * stored login, the presence of maps and the saved syllabus name. Each screen change from here
 * finishes this activity, and the found folder path is kept for the login button.
 */
package com.learn.toppr;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.learn.toppr.f.DialogChoiceListener;
import com.learn.toppr.h.AppVersionInfo;
import com.learn.toppr.i.AppVersionRequest;
import com.learn.toppr.j.ResponseListener;
import com.learn.toppr.k.AppUtils;
import com.learn.toppr.k.AuthStore;
import com.learn.toppr.k.DebugLog;
import com.learn.toppr.k.FileUtils;
import com.learn.toppr.v2.BaseActivity;

/**
 * Launch screen. Once an app version check has answered, it checks storage access, finds the
 * content folder and routes by login and map state.
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {

    private Button loginButton;
    /**
     * Set from the version response before either update prompt runs; both prompt methods read it.
     */
    private AppVersionInfo appConfig;
    /**
     * Null until resolveTopprPath runs; onClick passes it on to LoginActivity.
     */
    private String topprPath;
    /**
     * Counts denials already answered with a retry, which allows one re-request before giving up.
     */
    private int permissionRequests = 0;

    /**
     * Requested together under request code 1, the code that onRequestPermissionsResult handles.
     */
    private static String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        loginButton = (Button) findViewById(R.id.splash_login);
        ConfigCallback callback = new ConfigCallback();
        // The permission flow, and with it the routing, starts once the version answer (or its
        // error) has arrived, so a forced update holds the user here.
        AppVersionRequest request = new AppVersionRequest(getApplicationContext(), Request.Method.GET, null, callback);
        VideoApplication.requestQueue.add(request);
    }

    /**
     * Goes straight on to resolveTopprPath when both permissions are already held; otherwise it
     * asks for both and continues in onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        int permissionExternalStorage = ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionStorage = ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionStorage == PackageManager.PERMISSION_GRANTED
                && permissionExternalStorage == PackageManager.PERMISSION_GRANTED) {
            resolveTopprPath();
        } else {
            ActivityCompat.requestPermissions(
                    SplashActivity.this,
                    storagePermissions,
                    1
            );
        }
    }

    /**
     * A null result from FileUtils.findToppFolder sends the user to NoSDCardActivity and ends this
     * screen.
     */
    private void resolveTopprPath() {
        topprPath = FileUtils.findToppFolder(getApplicationContext());
        if (topprPath != null) {
            DebugLog.debug(getApplicationContext(), "Path to content folder ", topprPath);
            routeToNextScreen(topprPath);
        } else {
            Intent edit = new Intent(SplashActivity.this, NoSDCardActivity.class);
            DebugLog.debug(getApplicationContext(), "Activity Changed", "Sd card not available");
            startActivity(edit);
            finish();
        }
    }

    /**
     * Routes by three checks in order: login, maps in the folder, then saved syllabus. A logged-in
     * user with maps and a saved name goes to VideoDashboardActivity; with maps but no name, to
     * ChangeSyllabus; without maps, to StandardListActivity. A user who is not logged in stays on
     * this screen, which only reveals the login button.
     */
    private void routeToNextScreen(String pathToTopprFolder) {
        AuthStore authStore = AuthStore.getInstance(this);
        String accessToken = authStore.getAccessToken();
        String userId = authStore.getUserId();
        // Both the token and the user id must be present; either one being null counts as logged
        // out.
        if (accessToken != null && userId != null) {
            SharedPreferences prefs = getSharedPreferences("maps", MODE_PRIVATE);
            // The saved name is the map file name that VideoDashboardActivity reads as
            // standardName.
            String standardName = prefs.getString("name", null);
            if (AppUtils.mapsExist(pathToTopprFolder)) {
                if (standardName == null) {
                    DebugLog.debug(getApplicationContext(), "Activity Changed", "Maps Available but syllabus not set.");
                    Intent intent = new Intent(SplashActivity.this, ChangeSyllabus.class);
                    intent.putExtra("pathToToppr", pathToTopprFolder);
                    // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
                    // ChangeSyllabus in the task instead of stacking a new instance.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    Intent editIntent = new Intent(SplashActivity.this, VideoDashboardActivity.class);
                    editIntent.putExtra("standardName", standardName);
                    // Always true here, since this branch runs only after mapsExist passed.
                    editIntent.putExtra("mapAvailable", true);
                    editIntent.putExtra("pathToToppr", pathToTopprFolder);
                    DebugLog.debug(getApplicationContext(), "Activity Changed", "Maps Available moving to VideoDashboardActivity");
                    startActivity(editIntent);
                    finish();
                }
            } else {
                DebugLog.debug(getApplicationContext(), "Activity Changed", "No Maps");
                openStandardList(pathToTopprFolder);
            }
        } else {
            DebugLog.info(getApplicationContext(), "Activity Changed", "Need to login");
            loginButton.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(this);
        }
    }

    private void openStandardList(String topprPath) {
        Intent editIntent = new Intent(SplashActivity.this, StandardListActivity.class);
        editIntent.putExtra("pathToToppr", topprPath);
        DebugLog.debug(getApplicationContext(), "Activity Changed", "Moving to StandardListActivity");
        startActivity(editIntent);
        finish();
    }

    /**
     * Reads the installed versionName to show beside the latest one; if the package lookup fails,
     * no notification is posted.
     */
    private void notifyOptionalUpdate() {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String installedVersion = info.versionName;
            showUpdateNotification(appConfig.latestVersion, installedVersion, appConfig.message);

        } catch (PackageManager.NameNotFoundException ex) {
        }
    }

    /**
     * Uses the same lookup as notifyOptionalUpdate but shows a choice dialog; a failed lookup
     * shows nothing, and the user stays on this screen.
     */
    private void promptForcedUpdate() {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String installedVersion = info.versionName;
            showUpdateDialog(appConfig.latestVersion, installedVersion, appConfig.message);

        } catch (PackageManager.NameNotFoundException ex) {
        }
    }

    /**
     * Falls back to the newVersionAvailable string when the server message is null or empty.
     */
    private void showUpdateNotification(String latestVersion, String installedVersion, String message) {
        String msg = message;
        if (TextUtils.isEmpty(message)) {
            msg = getString(R.string.newVersionAvailable);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(AppUtils.getAppIcon())
                .setColor(ContextCompat.getColor(getApplication(), R.color.blue))
                .setContentTitle(getString(R.string.updateTopprApp))
                .setContentText(msg);
        NotificationManager manager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
        Intent startIntent = new Intent(this, SplashActivity.class);
        startIntent.putExtra("latest_version", latestVersion);
        startIntent.putExtra("installed_version", installedVersion);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so the newest
        // version strings reach SplashActivity.
        PendingIntent intent = PendingIntent.getActivity(this, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);
        builder.setAutoCancel(true);
        // Notification id 1 means a later call replaces the earlier notification instead of adding
        // another.
        manager.notify(1, builder.build());
    }

    /**
     * Builds HTML text from the message or a default, then the latest version and, when known, the
     * installed version in small type. For example, message Fix, latest 2.1 and installed 2.0 give
     * Fix, a blank line, Latest Version: 2.1, then Installed Version: 2.0.
     */
    private void showUpdateDialog(String latestVersion, String installedVersion, String message) {
        StringBuilder message2Display = new StringBuilder();
        if (!TextUtils.isEmpty(message)) {
            message2Display.append(message);
        } else {
            message2Display.append(getString(R.string.dialog_update_available_message));
        }
        message2Display.append("<br/><br/><small>Latest Version: ").append(latestVersion).append("</small>");
        if (installedVersion != null) {
            message2Display.append("<br/><small>Installed Version: ").append(installedVersion).append("</small>");
        }
        Spanned spanned_message;
        // fromHtml parses the server message as well, so tags in it are rendered instead of shown
        // literally.
        spanned_message = Html.fromHtml(message2Display.toString());
        AppUtils.showDialog(this, spanned_message, new UpdateDialogAction(installedVersion, latestVersion));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.splash_login:
                Intent intent = new Intent(this, LoginActivity.class);
                DebugLog.debug(getApplicationContext(), "Activity Changed", "Splash To Login activity");
                // topprPath is set by now, because the login button becomes visible only in
                // routeToNextScreen, which runs after resolveTopprPath stores the path.
                intent.putExtra("pathToToppr", topprPath);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Only grantResults[0] is tested, which matches READ_EXTERNAL_STORAGE, the first
                // entry of storagePermissions.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    resolveTopprPath();
                } else {
                    // The first denial shows an explanation and asks again, raising
                    // permissionRequests to 1; the next denial closes this screen. If the
                    // permissions are held by the time of the re-ask, requestStoragePermission
                    // goes straight on without another callback.
                    if (permissionRequests == 0) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission), Toast.LENGTH_LONG).show();
                        permissionRequests++;
                        requestStoragePermission();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives the answer to the version request queued in onCreate; an error skips both update
     * checks and goes straight to the permission flow.
     */
    class ConfigCallback implements ResponseListener<AppVersionInfo> {
        @Override
        public void onResponse(AppVersionInfo response) {
            // Stored before the checks because promptForcedUpdate and notifyOptionalUpdate read
            // appConfig instead of taking the response.
            appConfig = response;
            UpdateChecker checker = new UpdateChecker(response);
            // Forced update is checked first, so when both hold, only the dialog appears, and the
            // app goes no further.
            if (checker.isForcedUpdate()) {
                promptForcedUpdate();
                return;
            } else if (checker.isUpdateAvailable()) {
                notifyOptionalUpdate();
            }
            requestStoragePermission();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            requestStoragePermission();
        }
    }

    /**
     * Dialog actions for a forced update: the positive button opens the store listing, and the
     * negative one finishes this activity.
     */
    private class UpdateDialogAction extends DialogChoiceListener {
        String latestVersion;
        String installedVersion;

        public UpdateDialogAction(String installedVersion, String latestVersion) {
            super("Update App", "Exit");
            this.latestVersion = latestVersion;
            this.installedVersion = installedVersion;
        }

        @Override
        protected void onPositiveClick() {
            AppUtils.openPlayStore(SplashActivity.this, null);
        }

        @Override
        protected void onNegativeClick() {
            finish();
        }
    }
}
