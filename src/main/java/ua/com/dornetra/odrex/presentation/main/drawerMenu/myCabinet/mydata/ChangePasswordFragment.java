/*
 * Lets the user change their password. On each click of the OK button, a Saripaar Validator checks
 * three fields, then two equality rules are checked, and the change goes through CLIENT_FACADE
 * only if all of them pass. The validator's listener, the click handler and the server callbacks
 * share the fields isValid, errorMessage and isServerError, and the click handler resets all three
 * at its end. A server failure puts its message into errorMessage and replays the click, so the
 * same snackbar path shows it. A progress dialog covers the request while the facade reports
 * waiting.
 */
package ua.com.dornetra.odrex.presentation.main.drawerMenu.myCabinet.mydata;

import static ua.com.dornetra.odrex.data.remote.api.NetworkModule.CLIENT_FACADE;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.mobsandgeeks.saripaar.annotation.Password;

import java.util.List;

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;

public class ChangePasswordFragment extends Fragment {

  @BindView(R.id.fcp_btn_ok)
  Button mOkBtn;

  @BindView(R.id.fcp_old_pass)
  @NotEmpty(messageResId = R.string.error_password_empty, sequence = 1)
  @Order(1)
  EditText mOldPassET;

  /**
   * On this field, NotEmpty has sequence 1 and Password has sequence 2, so an empty new password
   * is reported as empty rather than as failing the alphanumeric scheme. Order 2 places this field
   * between the old password and the repeat when errors are collected.
   */
  @BindView(R.id.fcp_new_pass)
  @Password(scheme = Password.Scheme.ALPHA_NUMERIC,
      messageResId = R.string.error_password_incorrect, sequence = 2)
  @NotEmpty(messageResId = R.string.error_new_password_empty, sequence = 1)
  @Order(2)
  EditText mNewPassET;

  @BindView(R.id.fcp_repeat_new_pass)
  @NotEmpty(messageResId = R.string.error_password_confirm_empty, sequence = 1)
  @Order(3)
  EditText mRepeatNewPassET;

  private Snackbar mSnackBar;

  private String errorMessage;
  private boolean isServerError;
  private boolean isValid;

  private Validator mValidator;

  private ProgressDialog progressDialog;


  @OnClick(R.id.fcp_btn_ok)
  void onChangePasswordClick() {
    String oldPass = mOldPassET.getText().toString();
    String newPass = mNewPassET.getText().toString();
    String newPassRepeat = mRepeatNewPassET.getText().toString();

    // After a replayed server failure, validation is skipped, so the listener cannot overwrite the
    // server message that failure stored in errorMessage.
    if (!isServerError)
      mValidator.validate();

    // Both checks run in turn, and the later one wins. Example: old "abc1", new "abc1", repeat
    // "abc2" first sets error_passwords_same, then error_passwords replaces it, so the snackbar
    // shows the mismatch.
    if (isValid && !isServerError) {
      if (oldPass.equals(newPass)) {
        isValid = false;
        errorMessage = getString(R.string.error_passwords_same);
      }
      if (!newPass.equals(newPassRepeat)) {
        isValid = false;
        errorMessage = getString(R.string.error_passwords);
      }
    }
    if (!isValid && errorMessage != null && mSnackBar != null) {
      // Sending the Done action to each field closes the soft keyboard by default before the
      // snackbar is shown.
      mRepeatNewPassET.onEditorAction(EditorInfo.IME_ACTION_DONE);
      mOldPassET.onEditorAction(EditorInfo.IME_ACTION_DONE);
      mNewPassET.onEditorAction(EditorInfo.IME_ACTION_DONE);
      mSnackBar.setText(errorMessage);
      mSnackBar.show();
    } else {
      // The facade call below takes the new password first and the old one second, the reverse of
      // this method's order.
      changePassword(oldPass, newPass);
    }
    // Flags are reset after every click, so each click starts valid with no error, and isServerError
    // covers one click only.
    isValid = true;
    errorMessage = null;
    isServerError = false;
  }

  public static ChangePasswordFragment createFragment() {
    return new ChangePasswordFragment();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_change_password, container, false);
    ButterKnife.bind(this, view);


    if (container != null) {
      mSnackBar = Snackbar.make(container, "", Snackbar.LENGTH_LONG);
      View sbView = mSnackBar.getView();
      sbView.setBackgroundColor(ContextCompat
          .getColor(getContext(), R.color.colorRed));
    }

    mOldPassET.setTypeface(Typeface.SANS_SERIF);
    mNewPassET.setTypeface(Typeface.SANS_SERIF);
    mRepeatNewPassET.setTypeface(Typeface.SANS_SERIF);

    // The validator is built once per created view, after ButterKnife.bind has filled the
    // annotated EditText fields that it reads.
    mValidator = new Validator(this);
    // In IMMEDIATE mode, validation stops at the first failing field, so onValidationFailed gets
    // the error of the earliest field in Order.
    mValidator.setValidationMode(Validator.Mode.IMMEDIATE);
    mValidator.setValidationListener(new Validator.ValidationListener() {
      @Override
      public void onValidationSucceeded() {
        isValid = true;
        errorMessage = null;
      }

      @Override
      public void onValidationFailed(List<ValidationError> errors) {
        isValid = false;
        // The collated message joins all failed rules of that field with newlines, and only the
        // first line is kept. Example: "Empty\nWrong format" becomes "Empty".
        String[] strings = errors.get(0).getCollatedErrorMessage(getContext()).split("\n");
        errorMessage = strings[0];
      }
    });

    return view;
  }

  private void changePassword(String oldPassword, String newPassword) {
    CLIENT_FACADE.changePassword(newPassword, oldPassword, new OperationResult<Boolean>() {
      @Override
      public void willHaveToWait() {
        showWaiter();
      }

      // The Boolean result is not read, so any success closes the screen.
      @Override
      public void success(Boolean changed) {
        // The password is changed on the server either way; a screen left meanwhile is not
        // touched.
        if (!isAdded()) return;
        hideWaiter();
        getActivity().onBackPressed();
        Toast.makeText(getContext(), R.string.toast_password_changed, Toast.LENGTH_SHORT).show();
      }

      @Override
      public void failure(Error error, String errorMessage) {
        hideWaiter();
        isServerError = true;
        isValid = false;
        // Stores the server text and replays the click; with isServerError set, that click skips
        // validation and goes straight to the snackbar.
        ChangePasswordFragment.this.errorMessage = error.getText();
        // callOnClick runs onChangePasswordClick. Its reset at the end clears isServerError, so
        // the next real click validates normally again.
        mOkBtn.callOnClick();
      }

      @Override
      public void failureEmailIsNotVerified() {
        hideWaiter();
        App.showErrorDialog(Error.EMAIL_IS_NOT_VERIFIED.getStringRes(), getContext());
      }
    });
  }

  /**
   * Each call builds a new dialog and overwrites the field, so hideWaiter dismisses only the
   * newest one.
   */
  private void showWaiter() {
    progressDialog = new ProgressDialog(getActivity());
    progressDialog.setMessage(getResources().getString(R.string.please_wait));
    progressDialog.show();
  }

  private void hideWaiter() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

}
