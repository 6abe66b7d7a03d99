package ua.com.dornetra.odrex.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ua.com.dornetra.odrex.R;

/**
 * Common base of the app's activities: fragment switching with a back stack, a progress dialog,
 * toasts and activity results that come back with the tag they were started with.
 */
public class BaseActivity extends AppCompatActivity {
    private static final String KEY_RESULT_TAG = "BaseActivity.RESULT_TAG";

    private ProgressDialog progressDialog;
    private ActivityResultLauncher<Intent> resultLauncher;
    private String resultTag;
    private String previousFragmentName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) resultTag = savedInstanceState.getString(KEY_RESULT_TAG);
        // The launcher must be registered before the activity is started.
        if (Boolean.TRUE.equals(shouldRegisterForActivityResult())) {
            resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> onActivityResult(result.getData(), resultTag, result.getResultCode()));
        }
        // The options menu depends on the screen shown, so it is rebuilt whenever the screen changes.
        getSupportFragmentManager().addOnBackStackChangedListener(this::invalidateOptionsMenu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_RESULT_TAG, resultTag);
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        super.onDestroy();
    }

    /**
     * Subclasses that start activities through startActivityAndGetResult return true.
     */
    @Nullable
    protected Boolean shouldRegisterForActivityResult() {
        return false;
    }

    /**
     * Receives the result of an activity started by startActivityAndGetResult, with its tag.
     */
    protected void onActivityResult(Intent data, String tag, int resultCode) {
    }

    public void startActivityAndGetResult(String tag, Intent intent) {
        if (resultLauncher == null) {
            startActivity(intent);
            return;
        }
        resultTag = tag;
        resultLauncher.launch(intent);
    }

    public void showFragment(Fragment fragment, int containerId, String tag) {
        showFragment(fragment, containerId, FragmentTransaction.TRANSIT_NONE, tag);
    }

    /**
     * Replaces the container's content. The first fragment of an empty container and a tagged one
     * (the home screen) become the root; any other screen goes on the back stack, so back returns
     * to the screen it replaced.
     */
    public void showFragment(Fragment fragment, int containerId, int transition, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        boolean isRoot = tag != null || fm.findFragmentById(containerId) == null;
        if (tag != null && !fm.isStateSaved()) fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fm.beginTransaction()
                .setTransition(transition)
                .replace(containerId, fragment, tag);
        if (!isRoot) transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        invalidateOptionsMenu();
    }

    public Fragment getCurrentFragment(int containerId) {
        return getSupportFragmentManager().findFragmentById(containerId);
    }

    public void setPreviousFragmentName(String name) {
        previousFragmentName = name;
    }

    public void showProgressDialog() {
        if (isProgressDialogShown() || isFinishing()) return;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public boolean isProgressDialogShown() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int textRes) {
        Toast.makeText(this, textRes, Toast.LENGTH_SHORT).show();
    }
}
