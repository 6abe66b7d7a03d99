package ua.com.dornetra.odrex.base;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * A fragment that shows the progress dialog and toasts through its BaseActivity host.
 */
public class BaseFragment extends Fragment {

    public void showProgressDialog() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).showProgressDialog();
    }

    public void hideProgressDialog() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).hideProgressDialog();
    }

    public void showToast(String text) {
        if (getContext() != null) Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
