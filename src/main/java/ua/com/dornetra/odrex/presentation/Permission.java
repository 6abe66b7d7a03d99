package ua.com.dornetra.odrex.presentation;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Write access to shared storage for saving documents. The activities' onRequestPermissionsResult
 * handle the request by its code.
 */
public class Permission {
    public static final int REQUEST_CODE = 0;
    private final Activity mActivity;

    public Permission(Activity activity) {
        mActivity = activity;
    }

    /**
     * True when the app may write now; otherwise the permission is requested and false returned.
     * From Android 11 on the permission grants nothing, and a file in Downloads needs none.
     */
    public boolean checkPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
        return false;
    }

    public boolean onRequestPermissionsResult(int[] grantResults) {
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    public void requestWriteExternalStoragePermission() {
        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
    }
}
