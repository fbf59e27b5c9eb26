/*
 * Checks whether read access to external storage is granted and, if it is not, asks for it. On
 * devices below Android M it always reports true. Otherwise it reports false while a request is
 * pending, and the answer arrives later through the activity's permission callback.
 */
package allaren;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

public class PermissionHelper
{
    private static PermissionHelper instance = new PermissionHelper();
    boolean initialized = false;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkStoragePermission(final Context context)
    {
        // Before M, permissions are granted at install time, so there is nothing to ask for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            // The cast requires the context to be an Activity; any other Context type throws
            // ClassCastException here.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle("Permission necessary");
                builder.setMessage("External storage permission is necessary");
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The request only starts once the user confirms the explanation dialog;
                        // cancelling the dialog sends no request.
                        ActivityCompat.requestPermissions((Activity) context, new
                                String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 123);
                    }
                });
                builder.create().show();
            }
            else
            {
                ActivityCompat.requestPermissions((Activity) context, new String[] { Manifest.permission
                        .READ_EXTERNAL_STORAGE }, 123);
            }
            // False means "not granted yet", not "denied". The caller must wait for the result
            // delivered under request code 123 before it touches storage.
            return false;
        }
        else
        {
            return true;
        }
    }
}
