// Stand-in for the PIN lock screen of com.beautycoder:pflockscreen, which no registry serves.
// Only what the app's AuthManager uses: a PIN field that creates a code (entered twice, both
// entries must match) or hands an entered code to a listener that checks it.
package com.beautycoder.pflockscreen.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class PFLockScreenFragment extends Fragment {
    public static final int MODE_CREATE = 0;
    public static final int MODE_AUTH = 1;
    public static final int CODE_LENGTH = 4;

    public interface OnPFLockScreenCodeCreateListener {
        void onCodeCreated(String code);
    }

    public interface OnPFLockScreenLoginListener {
        void onCodeEntered(String code);
    }

    private static final String ARG_MODE = "mode";
    private static final String ARG_TITLE = "title";
    private static final String ARG_REPEAT = "repeat";
    private static final String ARG_MISMATCH = "mismatch";

    private OnPFLockScreenCodeCreateListener mCreateListener;
    private OnPFLockScreenLoginListener mLoginListener;
    private TextView mTitle;
    private TextView mMessage;
    private EditText mCode;
    private String mFirstCode;

    /**
     * repeatTitle and mismatchMessage are the texts of the second entry in MODE_CREATE.
     */
    public static PFLockScreenFragment newInstance(int mode, String title, String repeatTitle, String mismatchMessage) {
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_REPEAT, repeatTitle);
        args.putString(ARG_MISMATCH, mismatchMessage);
        PFLockScreenFragment fragment = new PFLockScreenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCodeCreateListener(OnPFLockScreenCodeCreateListener listener) {
        mCreateListener = listener;
    }

    public void setLoginListener(OnPFLockScreenLoginListener listener) {
        mLoginListener = listener;
    }

    /**
     * Shows a message under the field and starts the entry again.
     */
    public void showError(String message) {
        if (mCode == null) return;
        mFirstCode = null;
        mTitle.setText(requireArguments().getString(ARG_TITLE));
        mMessage.setText(message);
        mCode.setText("");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);
        root.setClickable(true);

        mTitle = new TextView(requireContext());
        mTitle.setTextSize(20);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setText(requireArguments().getString(ARG_TITLE));
        mCode = new EditText(requireContext());
        mCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        mCode.setGravity(Gravity.CENTER);
        mCode.setEms(CODE_LENGTH + 2);
        mMessage = new TextView(requireContext());
        mMessage.setGravity(Gravity.CENTER);
        mMessage.setTextColor(0xFFC62828);
        root.addView(mTitle);
        root.addView(mCode);
        root.addView(mMessage);

        mCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == CODE_LENGTH) onCodeComplete(s.toString());
            }
        });
        return root;
    }

    private void onCodeComplete(String code) {
        if (requireArguments().getInt(ARG_MODE) == MODE_AUTH) {
            if (mLoginListener != null) mLoginListener.onCodeEntered(code);
        } else if (mFirstCode == null) {
            mFirstCode = code;
            mTitle.setText(requireArguments().getString(ARG_REPEAT));
            mMessage.setText(null);
            mCode.setText("");
        } else if (mFirstCode.equals(code)) {
            // The library hands onCodeCreated an encoded form of the new code, but this stub
            // passes the PIN digits exactly as they were typed.
            if (mCreateListener != null) mCreateListener.onCodeCreated(code);
        } else {
            showError(requireArguments().getString(ARG_MISMATCH));
        }
    }
}
