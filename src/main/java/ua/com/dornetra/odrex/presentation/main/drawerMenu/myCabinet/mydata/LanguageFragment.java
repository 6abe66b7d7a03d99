/*
 * Lets the user pick Russian or Ukrainian. The radio group starts on the saved language, and a
 * listener enables the save button only while the checked language differs from the saved one.
 * onSaveClick saves and applies the choice at once, and changeUserInfo then refetches client info.
 * Only when that succeeds does changeLanguage set RESULT_OK with the extra "result" and finish the
 * activity.
 */
package ua.com.dornetra.odrex.presentation.main.drawerMenu.myCabinet.mydata;

import static ua.com.dornetra.odrex.data.remote.api.NetworkModule.CLIENT_FACADE;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.local.SharedPrefs;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;
import ua.com.dornetra.odrex.data.remote.model.Patient;
import ua.com.dornetra.odrex.data.remote.model.patient.Client;
import ua.com.dornetra.odrex.utils.LocaleUtils;
import ua.com.dornetra.odrex.utils.android.Languages;

public class LanguageFragment extends Fragment {

  @BindView(R.id.save_btn)
  Button saveBtn;

  @BindView(R.id.radioGroup)
  RadioGroup radioGroup;

  @BindView(R.id.progress)
  ProgressBar progress;

  public static LanguageFragment createFragment() {
    return new LanguageFragment();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_language, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The current language is checked before the listener is attached, so this first check does
    // not change whether the save button is enabled.
    setCurrentLanguage();
    setRadioGroupListener();
  }

  private void setRadioGroupListener() {
    radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
      // Example: with RUSSIAN saved, checking ukrainian enables the button, and checking russian
      // again disables it.
      if ((group.getCheckedRadioButtonId() == R.id.russian && SharedPrefs.getSavedLanguage() == Languages.RUSSIAN)
          || (group.getCheckedRadioButtonId() == R.id.ukrainian && SharedPrefs.getSavedLanguage() == Languages.UKRAINIAN)) {
        saveBtn.setEnabled(false);
      } else saveBtn.setEnabled(true);
    });
  }

  private void setCurrentLanguage() {
    // If the saved language matches neither case, no button is checked, and onSaveClick then does
    // nothing because the checked id is -1.
    if (SharedPrefs.getSavedLanguage() == Languages.RUSSIAN) radioGroup.check(R.id.russian);
    else if (SharedPrefs.getSavedLanguage() == Languages.UKRAINIAN) radioGroup.check(R.id.ukrainian);
  }


  @OnClick(R.id.save_btn)
  void onSaveClick() {
    switch (radioGroup.getCheckedRadioButtonId()) {
      case R.id.russian:
        changeUserInfo(Languages.RUSSIAN);
        // Disabling the button right after the request starts stops the same language from being
        // sent again while it runs.
        saveBtn.setEnabled(false);
        break;
      case R.id.ukrainian:
        changeUserInfo(Languages.UKRAINIAN);
        saveBtn.setEnabled(false);
        break;
    }
  }

  private void changeLanguage() {
    Intent intent = new Intent();
    intent.putExtra("result", true);
    requireActivity().setResult(Activity.RESULT_OK, intent);
    requireActivity().finish();
  }

  private void changeUserInfo(Languages language) {
    // The language and locale change before the network call, so they stay changed even if getInfo
    // fails. The activity then stays open and only shows a toast.
    SharedPrefs.saveLanguage(language);
    LocaleUtils.setLocale(getActivity().getApplication(), getResources(), language.lang);
    LocaleUtils.updateLocale(language, getResources());
    onConfigurationChanged(getResources().getConfiguration());
    CLIENT_FACADE.getInfo(CLIENT_FACADE.getClient(), new OperationResult<Client>() {
      @Override
      public void willHaveToWait() {
        progress.setVisibility(View.VISIBLE);
      }

      @Override
      public void success(Client model) {
        progress.setVisibility(View.GONE);
        // The current patient id is read before setClient replaces the client. The saved patient
        // is then replaced by the patient with the same id from the new list. If no id matches,
        // the old saved patient stays.
        long currentPatientId = App.CLIENT_PREFS.getSavedPatient().getId();
        CLIENT_FACADE.setClient(model);
        for (Patient patient : model.getPatients()) {
          if (currentPatientId == patient.getId()) {
            App.CLIENT_PREFS.savePatient(patient);
          }
        }
        changeLanguage();
      }

      @Override
      public void failure(Error error, String errorMessage) {
        progress.setVisibility(View.GONE);
        // When no Error value is given, the raw message is shown. Otherwise the Error's own text
        // is shown.
        if (error == null) Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_SHORT).show();
        else Toast.makeText(requireContext(), error.getText(), Toast.LENGTH_SHORT).show();
      }

      @Override
      public void failureEmailIsNotVerified() {
        progress.setVisibility(View.GONE);
        App.showErrorDialog(Error.EMAIL_IS_NOT_VERIFIED.getStringRes(), requireContext());
      }
    });
  }
}
