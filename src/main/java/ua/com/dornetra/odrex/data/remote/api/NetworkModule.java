/*
 * Builds the app's single OdrexAPI client once, in the static initializer that runs on first use
 * of this class, and hands it to six facades kept in public static fields. Gson parses dates with
 * DATE_FORMAT. Callbacks are posted to the main looper, so results of these calls reach
 * CustomCallback on the UI thread.
 */
package ua.com.dornetra.odrex.data.remote.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import ua.com.dornetra.odrex.data.remote.facades.ClientFacade;
import ua.com.dornetra.odrex.data.remote.facades.ClinicFacade;
import ua.com.dornetra.odrex.data.remote.facades.DiagnosticFacade;
import ua.com.dornetra.odrex.data.remote.facades.DoctorFacade;
import ua.com.dornetra.odrex.data.remote.facades.DocumentFacade;
import ua.com.dornetra.odrex.data.remote.facades.SpecializationFacade;

public class NetworkModule {

    /** Date format of the server's JSON. */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static OdrexAPI API;
    public static ClientFacade CLIENT_FACADE;
    public static DoctorFacade DOCTOR;
    public static DiagnosticFacade DIAGNOSTIC;
    public static SpecializationFacade SPECIALIZATION_FACADE;
    public static ClinicFacade CLINIC_FACADE;
    public static DocumentFacade DOCUMENT;

    static {
        // The system property points the app at another server, e.g. the stand-in on this machine.
        String url = System.getProperty("odrex.api.url", "http://localhost:8080/");
        // Retrofit runs each callback through post on this handler, that is, on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        API = new Retrofit.Builder()
                .baseUrl(url.endsWith("/") ? url : url + "/")
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat(DATE_FORMAT).create()))
                .callbackExecutor(mainHandler::post)
                .build()
                .create(OdrexAPI.class);
        CLIENT_FACADE = new ClientFacade(API);
        DOCTOR = new DoctorFacade(API);
        DIAGNOSTIC = new DiagnosticFacade(API);
        SPECIALIZATION_FACADE = new SpecializationFacade(API);
        CLINIC_FACADE = new ClinicFacade(API);
        DOCUMENT = new DocumentFacade(API);
    }
}
