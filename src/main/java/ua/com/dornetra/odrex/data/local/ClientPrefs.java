/*
 * Keeps the signed-in client's state in the private client_prefs file. Tokens are stored as
 * strings, the client and patient as JSON from one Gson that uses NetworkModule.DATE_FORMAT for
 * dates, and there are a few flags and strings. Every write uses apply, which updates the
 * in-memory values at once and writes to disk in the background. Getters give null, false or an
 * empty string when nothing was saved.
 */
package ua.com.dornetra.odrex.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.data.remote.model.Patient;
import ua.com.dornetra.odrex.data.remote.model.patient.Client;

/** The signed-in client, the chosen patient (both as JSON) and the tokens. */
public class ClientPrefs {

    private static final String API_TOKEN = "api_token";
    // saveRefreshToken is read back by getRefreshTokenBiometric.
    private static final String REFRESH_TOKEN = "refresh_token";
    /**
     * This is a separate key, so this token and the one under REFRESH_TOKEN are kept side by side.
     */
    private static final String REFRESH_TOKEN_PIN = "refresh_token_pin";
    private static final String CLIENT = "client";
    private static final String PATIENT = "patient";

    private final SharedPreferences prefs;
    /**
     * Save and load share this format, so a date written by toJson parses back. Saved JSON with
     * dates in another format would make fromJson throw.
     */
    private final Gson gson = new GsonBuilder().setDateFormat(NetworkModule.DATE_FORMAT).create();

    public ClientPrefs(Context context) {
        prefs = context.getSharedPreferences("client_prefs", Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key, since SharedPreferences treats putString with null as remove.
     */
    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getApiToken() {
        return prefs.getString(API_TOKEN, null);
    }

    public void saveApiToken(String token) {
        put(API_TOKEN, token);
    }

    public void saveRefreshToken(String token) {
        put(REFRESH_TOKEN, token);
    }

    public String getRefreshTokenBiometric() {
        return prefs.getString(REFRESH_TOKEN, null);
    }

    public void saveRefreshTokenForFastLoginViaPinCode(String token) {
        put(REFRESH_TOKEN_PIN, token);
    }

    public String getRefreshTokenPin() {
        return prefs.getString(REFRESH_TOKEN_PIN, null);
    }

    public Client getSavedClient() {
        // Gson returns null for a null string, so when no client was saved the result is null.
        return gson.fromJson(prefs.getString(CLIENT, null), Client.class);
    }

    public void saveClient(Client client) {
        put(CLIENT, client == null ? null : gson.toJson(client));
    }

    public Patient getSavedPatient() {
        return gson.fromJson(prefs.getString(PATIENT, null), Patient.class);
    }

    public void savePatient(Patient patient) {
        put(PATIENT, patient == null ? null : gson.toJson(patient));
    }

    /** The number of the saved client's patients. */
    public int getNumberPatient() {
        // Parses the saved JSON on every call. A client with three patients gives 3, and no client
        // or a null patient list gives 0.
        Client client = getSavedClient();
        return client == null || client.getPatients() == null ? 0 : client.getPatients().size();
    }

    /**
     * Flag keys are inline literals, so each getter and its setter must use the same text.
     */
    public boolean getIsNeedToReload() {
        return prefs.getBoolean("need_to_reload", false);
    }

    public void saveIsNeedToReload(boolean needToReload) {
        prefs.edit().putBoolean("need_to_reload", needToReload).apply();
    }

    public String getPatientInfo() {
        return prefs.getString("patient_info", "");
    }

    public void savePatientInfo(String info) {
        put("patient_info", info);
    }

    public boolean getWaitingConfirmation() {
        return prefs.getBoolean("waiting_confirmation", false);
    }

    public void setWaitingConfirmation(boolean waiting) {
        prefs.edit().putBoolean("waiting_confirmation", waiting).apply();
    }

    public void setNotAcceptApiException(boolean notAccept) {
        prefs.edit().putBoolean("not_accept_api_exception", notAccept).apply();
    }
}
