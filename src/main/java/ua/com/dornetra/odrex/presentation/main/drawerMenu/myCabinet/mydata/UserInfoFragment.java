/*
 * Shows the saved patient's and client's profile: name, address, phone, e-mail, id and whether the
 * e-mail is confirmed. It also offers links to the password, e-mail, balance and language screens
 * through Callbacks supplied by the host. A fast-entry switch either asks the host to start PIN
 * setup or resets the PIN on the server and clears the local flag. Data comes from
 * NetworkModule.CLIENT_FACADE and App.CLIENT_PREFS. A background profile request may later remove
 * the unconfirmed-e-mail icon.
 */
package ua.com.dornetra.odrex.presentation.main.drawerMenu.myCabinet.mydata;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;
import ua.com.dornetra.odrex.data.remote.model.Patient;
import ua.com.dornetra.odrex.data.remote.model.patient.Client;

public class UserInfoFragment extends Fragment {
    /**
     * Argument key for the PIN flag. When it is true, onViewCreated disables fast entry.
     */
    private static final String PIN_TYPE = "PIN_TYPE";
    /**
     * Stays null until setCallbacks is called. Every click handler checks it, so without a host
     * the links do nothing.
     */
    private Callbacks mCallbacks;
    private Boolean isPinSetup;

    /**
     * All of the bound views are filled by ButterKnife.bind in onCreateView and must not be used
     * before it runs.
     */
    @BindView(R.id.fmd_full_name) EditText mFullName;
    @BindView(R.id.fmd_address) EditText mAddress;
    @BindView(R.id.fmd_phone_number) EditText mPhoneNumber;
    @BindView(R.id.fmd_email) EditText mEmail;
    @BindView(R.id.change_pass_text) TextView changePassTxt;
    @BindView(R.id.change_email_text) TextView changeEmailTxt;

    @BindView(R.id.balance_text) TextView balanceTxt;
    @BindView(R.id.enter_text) TextView enterTxt;
    @BindView(R.id.language_txt) TextView languageTxt;
    @BindView(R.id.fmd_patientId) EditText patientIdField;
    @BindView(R.id.fmd_to_call_center) TextView mTxtToCallCenter;
    @BindView(R.id.enter_text_constraint) View containerSwitch;
    @BindView(R.id.fastEntrySwitch) Switch fastEntrySwitch;
    /**
     * Read from preferences in onCreateView and read again in onViewCreated to decide which
     * controls are hidden.
     */
    private Patient patient;


    public interface Callbacks {
        void onChangePasswordPress();

        void onChangeEmailPress();

        void onMyBalancePress();

        void onSetupPinFragment();

        void onLanguagePress();
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * The flag is stored in the arguments bundle, so it survives fragment recreation.
     */
    public static UserInfoFragment newInstance(Boolean isPin) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(PIN_TYPE, isPin);

        UserInfoFragment fragment = new UserInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @OnClick(R.id.change_pass_text)
    void onChangePasswordClick() {
        if (mCallbacks != null) {
            mCallbacks.onChangePasswordPress();
        }
    }

    @OnClick(R.id.change_email_text)
    void onChangeEmailClick() {
        if (mCallbacks != null) {
            mCallbacks.onChangeEmailPress();
        }
    }

    @OnClick(R.id.balance_text)
    void onMyBalanceClick() {
        if (mCallbacks != null) {
            mCallbacks.onMyBalancePress();
        }
    }

    @OnClick(R.id.language_txt)
    void onLanguageClick() {
        if (mCallbacks != null) {
            mCallbacks.onLanguagePress();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_data, container, false);
        // Binding must come first, because every line below writes to the bound views.
        ButterKnife.bind(this, view);

        setHasOptionsMenu(true);

        Client client = NetworkModule.CLIENT_FACADE.getClient();
        patient = App.CLIENT_PREFS.getSavedPatient();

        mFullName.setText(patient.getName());
        mAddress.setText(patient.getAddress());
        mPhoneNumber.setText(client.getPhone());
        mEmail.setText(client.getEmail());
        patientIdField.setText(String.valueOf(patient.getId()));
        // The unconfirmed-mail icon is set from the cached client. loadProfileInfo may clear it
        // once fresh data arrives.
        if (!client.getEmail_confirmed()) {
            mEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_confirmation_email, 0);
        }
        // The balance link appears only when the patient has at least one balance. For example, an
        // empty list hides it.
        if (patient.getBalances().size() > 0) {
            balanceTxt.setVisibility(View.VISIBLE);
        } else {
            balanceTxt.setVisibility(View.GONE);
        }
        loadProfileInfo();
        showCallCenterText();
        setupSwitch();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A patient who is not the primary one cannot change the password or e-mail, or use fast
        // entry.
        if (!patient.getPrimary_patient()) {
            changePassTxt.setVisibility(View.GONE);
            containerSwitch.setVisibility(View.GONE);
            changeEmailTxt.setVisibility(View.GONE);
        }
        if (getArguments() != null) {
            isPinSetup = getArguments().getBoolean(PIN_TYPE);
            // Each time the view is created with this flag set, a PIN reset is sent to the server.
            // The switch itself is not changed.
            if (isPinSetup) {
                disableFastAuth();
            }
        }
    }

    private void loadProfileInfo() {
        // Only a successful reply with a confirmed e-mail changes the screen, by removing the
        // icon. On a failure the icon stays as it was.
        NetworkModule.CLIENT_FACADE.getInfo(NetworkModule.CLIENT_FACADE.getClient(), new OperationResult<Client>() {
            @Override
            public void success(Client result) {
                if (result.getEmail_confirmed()) {
                    mEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            0, 0);
                }
            }

            @Override
            public void failure(Error error, String errorMessage) {

            }

            @Override
            public void failureEmailIsNotVerified() {

            }

            @Override
            public void willHaveToWait() {

            }
        });
    }

    private void setupSwitch() {
        // The initial state comes from the saved client's PIN flag. The listener is attached
        // afterwards, so this setChecked call does not trigger enabling or disabling.
        if (App.CLIENT_PREFS.getSavedClient().getPinCodeAvailable()) {
            fastEntrySwitch.setChecked(true);
        } else {
            fastEntrySwitch.setChecked(false);
        }

        fastEntrySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                enableFastAuth();
            } else {
                disableFastAuth();
            }
        });
    }

    private boolean isBiometricEntryEnabled() {
        return BiometricManager.from(requireContext()).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    private void enableFastAuth() {
        // With a host, PIN setup is requested. Without one, the activity's back action runs
        // instead.
        if (mCallbacks != null) {
            mCallbacks.onSetupPinFragment();
        } else {
            requireActivity().onBackPressed();
        }
    }

    private void disableFastAuth() {
        // Resets the PIN on the server. Only a success shows the message and stores false locally;
        // any failure leaves the local flag unchanged.
        NetworkModule.CLIENT_FACADE.resetPinCode(new OperationResult<Boolean>() {
            @Override
            public void success(Boolean result) {
                // The app's context, since the user may have left this screen before the answer.
                Toast.makeText(App.getAppContext(), R.string.fast_entry_disabled, Toast.LENGTH_SHORT).show();
                saveIsPinCodeEnabled(false);
            }

            @Override
            public void failure(Error error, String errorMessage) {

            }

            @Override
            public void failureEmailIsNotVerified() {

            }

            @Override
            public void willHaveToWait() {

            }
        });
    }

    private void saveIsPinCodeEnabled(Boolean value) {
        // Reads the current client from the facade, changes only the PIN flag and writes it back
        // through setClient.
        Client client = NetworkModule.CLIENT_FACADE.getClient();
        client.setPinCodeAvailable(value);
        NetworkModule.CLIENT_FACADE.setClient(client);
    }

    private void showCallCenterText() {
        String txtToCallCenter = getString(R.string.fmd_contact_call_center);
        SpannableString spanString = new SpannableString(txtToCallCenter);
        // A tap opens the dialer pre-filled with the number resource. ACTION_DIAL does not place
        // the call itself.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(getString(R.string.number_to_call)));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint textPaint) {
                super.updateDrawState(textPaint);
            }
        };

        // setting a clickable span over the whole text
        spanString.setSpan(clickableSpan, 0,
                txtToCallCenter.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTxtToCallCenter.setText(spanString);
        // LinkMovementMethod is needed for the span to receive taps. The transparent highlight
        // removes the press background, and links are drawn in the primary colour.
        mTxtToCallCenter.setMovementMethod(LinkMovementMethod.getInstance());
        mTxtToCallCenter.setHighlightColor(Color.TRANSPARENT);
        mTxtToCallCenter.setLinkTextColor(getResources().getColor(R.color.colorPrimary));
    }

}
