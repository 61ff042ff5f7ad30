package com.dorderia.watchfaces.android.helper;

import android.content.Context;
import android.text.TextUtils;

public class InstallationHelper {
    /**
     * True only when an installer name is recorded and is neither system package installer nor
     * "adb". A null context gives false.
     */
    public static boolean installedFromMarket(Context context) {

        boolean installedFromMarket = false;

        if (context != null) {
            try {
                String packageName = context.getPackageName();
                String installerPackageName = context.getPackageManager().getInstallerPackageName(packageName);
                // A null or empty installer name leaves the result false.
                if (!TextUtils.isEmpty(installerPackageName)) {
                    // Sideloaded through the system package installer does not count as a market install
                    installedFromMarket = !TextUtils.equals(installerPackageName, "com.google.android.packageinstaller") &&
                            !TextUtils.equals(installerPackageName, "com.android.packageinstaller");

                    // The name "adb" passes the check above, so it is turned back to false here.
                    if (TextUtils.equals(installerPackageName, "adb")) {
                        installedFromMarket = false;
                    }
                }
            } catch (Throwable th) {
                // Any failure is treated as not installed from a market
            }
        }

        return installedFromMarket;
    }
}
