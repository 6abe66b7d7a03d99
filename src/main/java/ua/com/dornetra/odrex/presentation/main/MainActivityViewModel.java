package ua.com.dornetra.odrex.presentation.main;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.local.SharedPrefs;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;
import ua.com.dornetra.odrex.data.remote.model.main.SlidersResponse;
import ua.com.dornetra.odrex.data.remote.model.patient.Client;
import ua.com.dornetra.odrex.utils.android.Languages;

/**
 * Data of the main screen: the signed-in client's profile and the welcome sliders.
 */
public class MainActivityViewModel extends ViewModel {
    private MutableLiveData<Client> patientData;
    private final MutableLiveData<SlidersResponse> sliders = new MutableLiveData<>();

    /**
     * On the first call, a client saved by an earlier run is reloaded from the server, unless the
     * PIN screen is waiting; that screen loads it after the PIN instead.
     */
    public LiveData<Client> getPatientData() {
        if (patientData == null) {
            patientData = new MutableLiveData<>();
            Client client = NetworkModule.CLIENT_FACADE.getClient();
            if (client != null && App.CLIENT_PREFS.getApiToken() != null && !App.CLIENT_PREFS.getWaitingConfirmation()) {
                NetworkModule.CLIENT_FACADE.getInfo(client, new OperationResult<Client>() {
                    @Override
                    public void success(Client result) {
                        // A logout that happened meanwhile wins.
                        if (NetworkModule.CLIENT_FACADE.getClient() == null) return;
                        NetworkModule.CLIENT_FACADE.setClient(result);
                        patientData.setValue(result);
                    }

                    @Override
                    public void failure(Error error, String message) {
                    }

                    @Override
                    public void willHaveToWait() {
                    }

                    @Override
                    public void failureEmailIsNotVerified() {
                    }
                });
            }
        }
        return patientData;
    }

    /**
     * Clears the refresh tokens of the signed-in client. The API token stays for the logout call.
     */
    public void deleteRefreshToken() {
        App.CLIENT_PREFS.saveRefreshToken(null);
        App.CLIENT_PREFS.saveRefreshTokenForFastLoginViaPinCode(null);
    }

    public void getWelcomeSliders() {
        String lang = SharedPrefs.getSavedLanguage().toString();
        if (lang.equals(Languages.UKRAINIAN.toString())) {
            lang = "ua";
        }
        NetworkModule.API.getSliders(lang).enqueue(new Callback<SlidersResponse>() {
            @Override
            public void onResponse(@NonNull Call<SlidersResponse> call, @NonNull Response<SlidersResponse> response) {
                SlidersResponse body = response.body();
                if (body != null && body.getData() != null) sliders.postValue(body);
            }

            @Override
            public void onFailure(@NonNull Call<SlidersResponse> call, @NonNull Throwable t) {
                // The welcome screen keeps its placeholder.
            }
        });
    }

    public LiveData<SlidersResponse> getSlidersLiveData() {
        return sliders;
    }
}
