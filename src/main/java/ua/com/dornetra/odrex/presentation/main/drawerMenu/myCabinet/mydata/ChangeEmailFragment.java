package ua.com.dornetra.odrex.presentation.main.drawerMenu.myCabinet.mydata;

import static ua.com.dornetra.odrex.data.remote.api.NetworkModule.CLIENT_FACADE;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;
import ua.com.dornetra.odrex.data.remote.model.patient.Client;
import ua.com.dornetra.odrex.presentation.dialogs.InfoDialog;

/**
 * Screen that sends a new email address, reloads the client profile and notifies the caller
 * through Callbacks once the user closes the confirmation dialog.
 */
public class ChangeEmailFragment extends Fragment {

  public interface Callbacks {
    void onSetupNewEmail();
  }

  private Callbacks callbacks;

  @BindView(R.id.fcp_btn_ok)
  Button mOkBtn;

  @BindView(R.id.change_email_edit)
  EditText changeEmailEdit;

  private Snackbar mSnackBar;

  @OnClick(R.id.fcp_btn_ok)
  void onChangeEmailClick() {
    String email = changeEmailEdit.getText().toString();
    // Only text of at least four characters is sent. No format check is made here, and shorter
    // input shows the snackbar instead.
    if (!email.isEmpty() && email.length() > 3) {
      changeEmail(email);
    } else {
      mSnackBar.setText(R.string.pls_enter_email);
      mSnackBar.show();
    }
  }

  private ProgressDialog progressDialog;

  /**
   * For the framework, which rebuilds a fragment after rotation or process restore. MyDataActivity
   * then shows user info again at once, so a rebuilt instance never needs the callbacks.
   */
  public ChangeEmailFragment() {
  }

  /**
   * callbacks is kept as given and called after a successful change; createFragment is the way to
   * build this fragment.
   */
  private ChangeEmailFragment(Callbacks callbacks) {
    this.callbacks = callbacks;
  }

  public static ChangeEmailFragment createFragment(Callbacks callbacks) {
    return new ChangeEmailFragment(callbacks);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_change_email, container, false);
    ButterKnife.bind(this, view);

    // The snackbar is created only when a container is passed, and it is attached to that
    // container rather than to this fragment's view.
    if (container != null) {
      mSnackBar = Snackbar.make(container, "", Snackbar.LENGTH_LONG);
      View sbView = mSnackBar.getView();
      sbView.setBackgroundColor(ContextCompat
          .getColor(getContext(), R.color.colorRed));
    }
    changeEmailEdit.setTypeface(Typeface.SANS_SERIF);
    return view;
  }

  private void changeEmail(String email) {
    CLIENT_FACADE.changeEmail(email, new OperationResult<Boolean>() {
      @Override
      public void willHaveToWait() {
        showWaiter();
      }

      @Override
      public void success(Boolean result) {
        // After the change succeeds, the profile is fetched again so the cached client holds the
        // new email before the dialog appears. The waiter stays up across both requests and is
        // closed in any callback of this second request.
        CLIENT_FACADE.getInfo(CLIENT_FACADE.getClient(), new OperationResult<Client>() {
          @Override
          public void success(Client client) {
            CLIENT_FACADE.setClient(client);
            // The new email is kept even when the user has left this screen meanwhile; its waiter
            // and dialogs are then left alone.
            if (!isAdded()) return;
            hideWaiter();
            new InfoDialog(
                requireContext(),
                R.string.info, R.string.change_email_dialog, () -> {
              // Leaves this screen first, then tells the caller the new email is set.
              requireActivity().onBackPressed();
              callbacks.onSetupNewEmail();
            }).show();
          }

          @Override
          public void failure(Error error, String errorMessage) {
            if (!isAdded()) return;
            hideWaiter();
            Toast.makeText(getContext(), "Ошибка", Toast.LENGTH_SHORT).show();
          }

          @Override
          public void failureEmailIsNotVerified() {
            hideWaiter();
            App.showErrorDialog(Error.EMAIL_IS_NOT_VERIFIED.getStringRes(),
                requireContext());
          }

          // The waiter shown for the first request is still visible, so nothing is needed here.
          @Override
          public void willHaveToWait() {
          }
        });
      }

      @Override
      public void failure(Error error, String errorMessage) {
        if (!isAdded()) return;
        hideWaiter();
        Toast.makeText(getContext(), "Ошибка", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void failureEmailIsNotVerified() {
        hideWaiter();
        App.showErrorDialog(Error.EMAIL_IS_NOT_VERIFIED.getStringRes(),
            getContext());
      }
    });
  }

  private void showWaiter() {
    progressDialog = new ProgressDialog(getActivity());
    progressDialog.setMessage(getResources().getString(R.string.please_wait));
    progressDialog.show();
  }

  private void hideWaiter() {
    // A second call does nothing, because the field is cleared after the first dismiss.
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }


}
