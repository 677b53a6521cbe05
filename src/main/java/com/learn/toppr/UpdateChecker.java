/*
 * Compares the installed versionCode with the codes in a server response to choose between a
 * forced and an optional update. Both checks look up the package through the static
 * VideoApplication.appContext, so VideoApplication.onCreate must already have run.
 */
package com.learn.toppr;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.learn.toppr.h.AppVersionInfo;

public class UpdateChecker {
    private AppVersionInfo response;

    public UpdateChecker(AppVersionInfo response) {
        this.response = response;
    }

    /**
     * True only when status equals success, ignoring case, and the installed versionCode is below
     * minVersionCode; e.g. installed 40 with minimum 42 forces an update, installed 42 does not.
     * Any other status, including null, or a failed package lookup gives false.
     */
    public boolean isForcedUpdate() {
        boolean forced = false;
        AppVersionInfo body = this.response;
        Context context = VideoApplication.appContext;
        if ("success".equalsIgnoreCase(body.status)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
                int installedVersionCode = info.versionCode;
                if (installedVersionCode < body.minVersionCode) {
                    forced = true;
                }
            } catch (PackageManager.NameNotFoundException ex) {
                ThrowableExtension.printStackTrace(ex);
            }

        }
        return forced;
    }


    /**
     * Same rule against latestVersionCode: installed 40 with latest 45 gives true. Whenever a
     * forced update holds and latest is at least the minimum, this is true as well.
     */
    public boolean isUpdateAvailable() {
        boolean updateAvailable = false;
        AppVersionInfo body = this.response;
        Context context = VideoApplication.appContext;
        if ("success".equalsIgnoreCase(body.status)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
                int installedVersionCode = info.versionCode;
                if (installedVersionCode < body.latestVersionCode) {
                    updateAvailable = true;
                }
            } catch (PackageManager.NameNotFoundException ex) {
                ThrowableExtension.printStackTrace(ex);
            }

        }
        return updateAvailable;
    }
}
