/*
 * Opens the system's details page for this app, named by a package Uri. NEW_TASK is added so the
 * call also works from a non-Activity context such as the application.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Where a permission was refused for good, the user can still grant it in the app's settings page.
 */
public class PermissionHelper {

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
