/*
 * Client-side gateway between the app and the remote clinic API, built on Retrofit calls that run
 * asynchronously and report back through an OperationResult. Most methods read the stored API
 * token, and often the saved language and selected patient, from preferences, build a call on
 * OdrexAPI, enqueue it, and map the parsed body to the type the caller expects. Sign-in methods
 * write the tokens that every later call reads from preferences, so a login must succeed before
 * the other requests can authenticate. Visit and analysis lists also pass through
 * CustomArrayRequest, which links the remote mapping to the local database cache. The only state
 * kept on the instance is the pending patient-info call.
 */
package ua.com.dornetra.odrex.data.remote.facades;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.data.CustomArrayRequest;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.analyses.AnalysesListResponse;
import ua.com.dornetra.odrex.data.analyses.AnalyzeChartData;
import ua.com.dornetra.odrex.data.local.SharedPrefs;
import ua.com.dornetra.odrex.data.local.model.Analyze;
import ua.com.dornetra.odrex.data.local.model.Visit;
import ua.com.dornetra.odrex.data.notifications.NotificationDataResponse;
import ua.com.dornetra.odrex.data.notifications.NotificationUpdateFcmResponse;
import ua.com.dornetra.odrex.data.notifications.NotificationUpdateRequest;
import ua.com.dornetra.odrex.data.remote.api.CustomCallback;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.data.remote.api.OdrexAPI;
import ua.com.dornetra.odrex.data.remote.apiconstants.AccessMode;
import ua.com.dornetra.odrex.data.remote.apiconstants.ApiConstants;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;
import ua.com.dornetra.odrex.data.remote.model.AnalyzeResponse;
import ua.com.dornetra.odrex.data.remote.model.ClientWithoutAccount;
import ua.com.dornetra.odrex.data.remote.model.Patient;
import ua.com.dornetra.odrex.data.remote.model.ServicePreparingInfoModel;
import ua.com.dornetra.odrex.data.remote.model.SettingsResponse;
import ua.com.dornetra.odrex.data.remote.model.VisitResponse;
import ua.com.dornetra.odrex.data.remote.model.WithoutAccResponse;
import ua.com.dornetra.odrex.data.remote.model.auth.RefreshTokenData;
import ua.com.dornetra.odrex.data.remote.model.auth.Sms;
import ua.com.dornetra.odrex.data.remote.model.auth.SmsData;
import ua.com.dornetra.odrex.data.remote.model.auth.TokenData;
import ua.com.dornetra.odrex.data.remote.model.base.BaseResponse;
import ua.com.dornetra.odrex.data.remote.model.base.SuccessResponse;
import ua.com.dornetra.odrex.data.remote.model.main.QrCodeResponse;
import ua.com.dornetra.odrex.data.remote.model.patient.Client;
import ua.com.dornetra.odrex.data.remote.model.patient.ClientDataGson;
import ua.com.dornetra.odrex.utils.CryptoUtil;
import ua.com.dornetra.odrex.utils.android.Languages;

/**
 * Each public method that takes an OperationResult returns at once; the outcome arrives later in
 * that result, either through a CustomCallback, whose onValidResponse turns the parsed body into
 * the type named by its second type argument, or through a plain Retrofit Callback that calls
 * success or failure directly.
 */
public class ClientFacade {

    /**
     * Retrofit service interface supplied by the constructor; every remote call in this class is
     * created from it.
     */
    private OdrexAPI odrexAPI;
    /**
     * Last patient-info call started by getInfo. It is kept so that a newer getInfo can cancel an
     * older request before issuing its own.
     */
    private Call<ClientDataGson> callClientData = null;

    public ClientFacade(OdrexAPI odrexAPI) {
        this.odrexAPI = odrexAPI;
    }

    /**
     * Settings are fetched without a token, so this can run before sign-in. The saved language is
     * sent as its string form, except that Ukrainian is sent as "ua"; any other language passes
     * through unchanged.
     */
    public void getSettings(final OperationResult<SettingsResponse> result) {
        String language = SharedPrefs.getSavedLanguage().toString();
        if (language.equals(Languages.UKRAINIAN.toString())) {
            language = "ua";
        }
        Call<SettingsResponse> settingsData = odrexAPI.getSettings(language);
        // The response body is passed on as is; a network-level failure is reported as
        // CONNECTION_FAILURE with a null message.
        settingsData.enqueue(new CustomCallback<SettingsResponse, SettingsResponse>(result) {
            @Override
            public SettingsResponse onValidResponse(SettingsResponse model) {
                return model;
            }

            @Override
            public void onFailure(Call<SettingsResponse> call, Throwable t) {
                result.failure(Error.CONNECTION_FAILURE, null);
            }
        });
    }

    /**
     * Books a visit for a person who has no account, sending their name, birth date, phone and the
     * chosen specialization, clinic and doctor, plus a document value sent as a separate argument.
     */
    public void withoutAccountGoToDoctor(final OperationResult<WithoutAccResponse> result, String fio, Date date,
                                         String phone, Date visitDate, Long specialization,
                                         String document, Long clinic, Long doctor) {
        String apiToken = App.CLIENT_PREFS.getApiToken();
        // The visit time keeps hours, minutes and seconds, while the birth date keeps only the
        // day. Both are formatted in the device's default time zone, so a visit at half past two
        // in the afternoon is sent with the time part 14:30:00.
        DateFormat visitDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat birthDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        ClientWithoutAccount clientWithoutAccount = new ClientWithoutAccount(fio,
                birthDateFormat.format(date), phone, visitDateFormat.format(visitDate),specialization
                ,clinic, doctor);
        // The stored API token is sent even though the person has no account; if no one is signed
        // in, whatever the preferences return is sent.
        Call<WithoutAccResponse> callWithoutAcc = odrexAPI.visitDocWithoutAcc(apiToken, clientWithoutAccount, document);
        callWithoutAcc.enqueue(new CustomCallback<WithoutAccResponse, WithoutAccResponse>(result) {
            @Override
            public WithoutAccResponse onValidResponse(WithoutAccResponse model) {
                return model;
            }

            @Override
            public void onFailure(Call<WithoutAccResponse> call, Throwable t) {
                result.failure(Error.CONNECTION_FAILURE, null);
            }
        });

    }

    /**
     * Any response that CustomCallback accepts as valid is reported as true; the content of the
     * BaseResponse is not examined.
     */
    public void changePassword(final String newPassword, final String oldPassword, final OperationResult<Boolean> result) {
        Call<BaseResponse> call = odrexAPI.changeClientPassword(
                App.CLIENT_PREFS.getApiToken(),
                newPassword,
                oldPassword
        );
        call.enqueue(new CustomCallback<BaseResponse, Boolean>(result) {
            @Override
            public Boolean onValidResponse(BaseResponse model) {
                return true;
            }
        });
    }

    /**
     * Like changePassword, a valid response always maps to true, whatever the body holds.
     */
    public void changeEmail(String email, final OperationResult<Boolean> result) {
        Call<BaseResponse> call = odrexAPI.changeEmail(
                App.CLIENT_PREFS.getApiToken(),
                email
        );
        call.enqueue(new CustomCallback<BaseResponse, Boolean>(result) {
            @Override
            public Boolean onValidResponse(BaseResponse model) {
                return true;
            }
        });
    }

    /**
     * Registers the device's push token and language with the server. Note that OdrexAPI.updateFcm
     * receives deviceId before fcmId, the reverse of this method's parameter order.
     */
    public void updateFcm(String fcmId, String deviceId, String language, final OperationResult<Boolean> result) {
        Call<NotificationUpdateFcmResponse> call = odrexAPI.updateFcm(
                App.CLIENT_PREFS.getApiToken(),
                deviceId,
                fcmId,
                language
        );
        // A valid response yields true; the body's own fields are not read.
        call.enqueue(new CustomCallback<NotificationUpdateFcmResponse, Boolean>(result) {
            @Override
            public Boolean onValidResponse(NotificationUpdateFcmResponse model) {
                return true;
            }
        });
    }

    /**
     * lastNId is passed straight to the server, which uses it to select which notifications to
     * return. The language here comes from the lang field rather than toString, and a Ukrainian
     * value is again replaced by "ua".
     */
    public void getNotifications(long lastNId, final OperationResult<NotificationDataResponse> result) {
        String apiToken = App.CLIENT_PREFS.getApiToken();
        String currentLangAll = SharedPrefs.getSavedLanguage().lang;
        if (currentLangAll.equals(Languages.UKRAINIAN.lang)) {
            currentLangAll = "ua";
        }
        Call<NotificationDataResponse> call = odrexAPI.getNotifications(apiToken, lastNId, currentLangAll);
        call.enqueue(new CustomCallback<NotificationDataResponse, NotificationDataResponse>(result) {
            @Override
            public NotificationDataResponse onValidResponse(NotificationDataResponse model) {
                return model;
            }
        });
    }

    /**
     * Only the code string from the QR response is passed to the caller; the rest of the body is
     * dropped.
     */
    public void getGeneratedQrCode(long id, final OperationResult<String> result) {
        String apiToken = App.CLIENT_PREFS.getApiToken();
        Call<QrCodeResponse> callQrCode = odrexAPI.getGeneratedQr(apiToken, id);
        callQrCode.enqueue(new CustomCallback<QrCodeResponse, String>(result) {
            @Override
            public String onValidResponse(QrCodeResponse model) {
                return model.getCode();
            }
        });
    }

    /**
     * Exactly one setting goes into the request body: the unread count when it is given and the
     * persistent status is null, or the persistent status whenever the count is null. For example,
     * (5, null) sends the count 5, and (null, true) sends the status true.
     */
    public void updateNotifications(Long unreadNotificationCount, Boolean persistentNotificationStatus, final OperationResult<Boolean> result) {
        String apiToken = App.CLIENT_PREFS.getApiToken();
        NotificationUpdateRequest body = null;
        if (unreadNotificationCount != null && persistentNotificationStatus == null) {
            body = new NotificationUpdateRequest(unreadNotificationCount);
        }

        if (unreadNotificationCount == null) {
            body = new NotificationUpdateRequest(persistentNotificationStatus);
        }
        Call<SuccessResponse> callUpdateNotifications = odrexAPI.updateNotifications(apiToken, body);
        // The result carries the server's own success flag, so a valid response can still report
        // false.
        callUpdateNotifications.enqueue(new CustomCallback<SuccessResponse, Boolean>(result) {
            @Override
            public Boolean onValidResponse(SuccessResponse model) {
                return model.isSuccess();
            }
        });

    }

    /**
     * Fills the given client object with data from the server and returns that same instance, so
     * the caller's object is changed in place rather than replaced.
     */
    public void getInfo(Client client, final OperationResult<Client> result) {
        String lang = SharedPrefs.getSavedLanguage().toString();
        if (lang.equals(Languages.UKRAINIAN.lang)) {
            lang = "ua";
        }

        // isExecuted is true once a call has been enqueued, so any earlier call is cancelled
        // before a new one takes its place, and only the newest request is meant to update the
        // client.
        if (callClientData != null && callClientData.isExecuted()) {
            callClientData.cancel();
            callClientData = null;
        }
        callClientData = odrexAPI.getPatientInfo(App.CLIENT_PREFS.getApiToken(), lang);
        callClientData.enqueue(new CustomCallback<ClientDataGson, Client>(result) {
            @Override
            public Client onValidResponse(ClientDataGson model) {
                // Only the listed fields are copied from the server; any other fields on the
                // passed client keep their earlier values.
                client.setPatients(model.getClient().getPatients());
                client.setAdmin(model.getClient().getAdmin());
                client.setCreated_at(model.getClient().getCreated_at());
                client.setDeveloper(model.getClient().getDeveloper());
                client.setPinCodeAvailable(model.getClient().getPinCodeAvailable());
                client.setPhone(model.getClient().getPhone());
                client.setUnread_notifications(model.getClient().getUnread_notifications());
                client.setPhone(model.getClient().getPhone());
                client.setEmail(model.getClient().getEmail());
                client.setIs_quick_sign_in_proposed(model.getClient().getIs_quick_sign_in_proposed());
                client.setEmail_confirmed(model.getClient().getEmail_confirmed());

                // If the saved patient is no longer among the client's patients, the first patient
                // becomes the saved one. The contains check relies on Patient equality. An empty
                // or null patient list throws inside the try block; the catch absorbs it and
                // leaves the saved patient unchanged.
                try {
                    if (!client.getPatients().contains(App.CLIENT_PREFS.getSavedPatient())) {
                        App.CLIENT_PREFS.savePatient(client.getPatients().get(0));
                    }
                } catch (Exception e) {

                }
                return client;
            }
        });
    }

    /**
     * Signs in with an identifier and password and, on success, stores the API token, the refresh
     * token and the pin-code refresh token.
     */
    public void login(String iin, String password, String deviceId,
                                String pushToken, Boolean isEnabledBio, final OperationResult<Client> result) {
        Call<TokenData> callLogin = odrexAPI.loginViaLoginAndPassword(iin, password, pushToken,
                deviceId, isEnabledBio);
        callLogin.enqueue(new CustomCallback<TokenData, Client>(result) {
            @Override
            public Client onValidResponse(TokenData model) {
                // The returned Client is new and empty; it signals success, and the caller fetches
                // profile data separately, for example through getInfo. A null body yields null.
                if (model != null) {
                    Client client = new Client();
                    // Each token is stored with the "Bearer " prefix, so later calls can send the
                    // stored value unchanged as the authorization value.
                    App.CLIENT_PREFS.saveApiToken("Bearer " + model.getToken().getApiToken());
                    App.CLIENT_PREFS.saveRefreshToken("Bearer " + model.getToken().getRefreshToken());
                    App.CLIENT_PREFS.saveRefreshTokenForFastLoginViaPinCode("Bearer " + model.getToken().getRefreshTokenPin());
                    return client;

                }
                return null;
            }
        });
    }

    /**
     * Reads the client last persisted by setClient from preferences; no network call is made.
     */
    public Client getClient() {
        return App.CLIENT_PREFS.getSavedClient();
    }

    public void setClient(Client client) {
        App.CLIENT_PREFS.saveClient(client);
    }

    /**
     * Loads visits that have already taken place for the saved patient. accessMode tells
     * CustomArrayRequest whether to serve the remote response or the local cache, and visitType
     * selects both the kind of visits and the counter that save updates.
     */
    public void getPastVisits(AccessMode accessMode, final String visitType, final String onlyRequestedData, final OperationResult<ArrayList<Visit>> result) {

        String currentLangAll = SharedPrefs.getSavedLanguage().toString();
        if (currentLangAll.equals(Languages.UKRAINIAN.toString())) {
            currentLangAll = "ua";
        }

        final String currentLanguage = currentLangAll;

        final String apiToken = App.CLIENT_PREFS.getApiToken();

        // Without a selected patient there is no id to query with, so the request is never sent
        // and the caller gets ERROR_IDENTIFICATION_PATIENT with an empty message.
        final Patient patient = App.CLIENT_PREFS.getSavedPatient();
        if (patient == null) {
            result.failure(Error.ERROR_IDENTIFICATION_PATIENT, "");
            return;
        }
        // CustomArrayRequest is given three hooks: remote converts the response into model
        // objects, save writes them to the database, and local reads the cached list.
        CustomArrayRequest<Visit, VisitResponse> getPastVisits = new CustomArrayRequest<Visit, VisitResponse>() {

            @Override
            public ArrayList<Visit> remote(VisitResponse model) {
                ArrayList<Visit> visits = new ArrayList<>();
                // Doctor, booking document, specialization and diagnostic are each optional in the
                // response and are set only when present. The clinic is always looked up, so a
                // visit is assumed to carry a clinic id.
                for (VisitResponse.Visit apiVisit : model.getData()) {
                    Visit visit = new Visit();
                    visit.setId(apiVisit.getId());
                    visit.setDateTime(apiVisit.getDateTime());
                    visit.setPrice(apiVisit.getPrice());
                    visit.setDoctorName(apiVisit.getDoctor_name());
                    if (apiVisit.getDoctor_id() != null) {
                        // Doctor, specialization, diagnostic and clinic objects are resolved from
                        // lookups on other facades by id, so the visit gets whatever those facades
                        // currently hold for that id.
                        visit.setDoctor(NetworkModule.DOCTOR.getDoctorById(apiVisit.getDoctor_id()));
                    }
                    if (apiVisit.getBooking_document_id() != null) {
                        visit.setDocument(apiVisit.getBooking_document_id().toString());
                    }

                    if (apiVisit.getSpecialization() != null) {
                        visit.setSpecializationName(apiVisit.getSpecialization().getTitle());
                        // canBeOrdered is set from the specialization and then from the
                        // diagnostic, so when a visit has both, the diagnostic's value wins.
                        visit.setCanBeOrdered(apiVisit.getSpecialization().getCan_be_ordered());
                        visit.setSpecialization(NetworkModule.SPECIALIZATION_FACADE.getSpecializationById(apiVisit.getSpecialization().getId()));
                    }
                    if (apiVisit.getDiagnostic() != null) {
                        visit.setDiagnosticName(apiVisit.getDiagnostic().getTitle());
                        visit.setCanBeOrdered(apiVisit.getDiagnostic().getCan_be_ordered());
                        visit.setDiagnostic(NetworkModule.DIAGNOSTIC.getById(apiVisit.getDiagnostic().getId()));
                    }
                    visit.setDiagnos(apiVisit.getDiagnos());

                    visit.setClinicName(NetworkModule.CLINIC_FACADE.getClinicById(apiVisit.getClinic()).getTitle());
                    visit.setClinic(NetworkModule.CLINIC_FACADE.getClinicById(apiVisit.getClinic()));
                    // The false flag marks these as past visits, which keeps them apart from the
                    // entries that getScheduledVisits stores.
                    visit.setScheduled(false);
                    visits.add(visit);
                }
                // Sorting uses Visit's natural ordering, so the cached and returned lists share
                // the order defined by Visit.compareTo.
                Collections.sort(visits);
                return visits;
            }

            @Override
            public void save(ArrayList<Visit> items) {
                // Replaces only past visits of this visitType. Only the exact string "diagnostic"
                // updates the diagnostic counter; any other type, including null-safe values such
                // as "specialization", updates the specialization counter.
                App.DB.getVisitDAO().replacePast(visitType, items);
                if (visitType.equals("diagnostic")) {
                    SharedPrefs.updatePastDiagnosticCount(items.size(), App.getAppContext());
                } else {
                    SharedPrefs.updatePastSpecializationsCount(items.size(), App.getAppContext());
                }
            }

            @Override
            public ArrayList<Visit> local() {
                // The cached list holds past visits of every type, since getPast takes no
                // visitType.
                return App.DB.getVisitDAO().getPast();
            }
        };
        Call<VisitResponse> callVisits = odrexAPI.getVisits(apiToken, visitType, patient.getId(), 1L, onlyRequestedData,
                currentLanguage);
        getPastVisits.request(accessMode, callVisits, result);
    }

    /**
     * Counts past visits in the local database, so the number reflects the last successful save
     * and not the server.
     */
    public long getPastVisitsCount() {
        return App.DB.getVisitDAO().getPastCount();
    }

    /**
     * Same flow as getPastVisits but for upcoming visits. The patient check runs first here, so a
     * missing patient fails before the language is even read.
     */
    public void getScheduledVisits(AccessMode accessMode, final String visitType, final String onlyRequestedData, final OperationResult<ArrayList<Visit>> result) {
        final Patient patient = App.CLIENT_PREFS.getSavedPatient();
        if (patient == null) {
            result.failure(Error.ERROR_IDENTIFICATION_PATIENT, "");
            return;
        }
        String apiToken = App.CLIENT_PREFS.getApiToken();
        String currentLangAll = SharedPrefs.getSavedLanguage().toString();
        if (currentLangAll.equals(Languages.UKRAINIAN.toString())) {
            currentLangAll = "ua";
        }
        final String currentLanguage = currentLangAll;

        CustomArrayRequest<Visit, VisitResponse> getScheduledVisits = new CustomArrayRequest<Visit, VisitResponse>() {

            // The mapping matches the past-visit mapping except that canBeOrdered is never set and
            // each visit is flagged as scheduled.
            @Override
            public ArrayList<Visit> remote(VisitResponse model) {
                ArrayList<Visit> visits = new ArrayList<>();
                for (VisitResponse.Visit apiVisit : model.getData()) {
                    Visit visit = new Visit();
                    visit.setId(apiVisit.getId());
                    visit.setDateTime(apiVisit.getDateTime());
                    visit.setPrice(apiVisit.getPrice());
                    visit.setDoctorName(apiVisit.getDoctor_name());
                    if (apiVisit.getDoctor_id() != null) {
                        visit.setDoctor(NetworkModule.DOCTOR.getDoctorById(apiVisit.getDoctor_id()));
                    }
                    if (apiVisit.getBooking_document_id() != null) {
                        visit.setDocument(apiVisit.getBooking_document_id().toString());
                    }

                    if (apiVisit.getSpecialization() != null) {
                        visit.setSpecializationName(apiVisit.getSpecialization().getTitle());
                        visit.setSpecialization(NetworkModule.SPECIALIZATION_FACADE.getSpecializationById(apiVisit.getSpecialization().getId()));
                    }
                    if (apiVisit.getDiagnostic() != null) {
                        visit.setDiagnosticName(apiVisit.getDiagnostic().getTitle());
                        visit.setDiagnostic(NetworkModule.DIAGNOSTIC.getById(apiVisit.getDiagnostic().getId()));
                    }
                    visit.setDiagnos(apiVisit.getDiagnos());

                    visit.setClinicName(NetworkModule.CLINIC_FACADE.getClinicById(apiVisit.getClinic()).getTitle());
                    visit.setClinic(NetworkModule.CLINIC_FACADE.getClinicById(apiVisit.getClinic()));
                    visit.setScheduled(true);
                    visits.add(visit);
                }
                Collections.sort(visits);
                return visits;
            }

            @Override
            public void save(ArrayList<Visit> items) {
                // Unlike the past-visit save, this updates no counters in preferences.
                App.DB.getVisitDAO().replaceScheduled(visitType, items);
            }

            @Override
            public ArrayList<Visit> local() {
                // Returns scheduled visits of all types, since getScheduled takes no visitType.
                return App.DB.getVisitDAO().getScheduled();
            }
        };
        Call<VisitResponse> callVisits = odrexAPI.getVisits(apiToken, visitType, patient.getId(), 1L, onlyRequestedData,
                currentLanguage);
        getScheduledVisits.request(accessMode, callVisits, result);
    }

    /**
     * Clears both local tables; nothing is sent to the server.
     */
    public void removeAllVisitsAndAnalyzesFromCache() {
        App.DB.getVisitDAO().deleteAll();
        App.DB.getAnalyzeDAO().deleteAll();
    }

    /**
     * Deletes the visit on the server first and removes the local copy only after a valid
     * response.
     */
    public void cancelScheduledVisit(final Client client, final Visit visitToCancel, final OperationResult<Boolean> result) {
        Call<BaseResponse> deleteVisits = odrexAPI.deleteVisits(App.CLIENT_PREFS.getApiToken(), visitToCancel.getId());
        deleteVisits.enqueue(new CustomCallback<BaseResponse, Boolean>(result) {
            @Override
            public Boolean onValidResponse(BaseResponse model) {
                try {
                    // A local SQLException is only printed, and the result is still true, so the
                    // server deletion is reported as a success even if the cached row remains.
                    App.DB.getVisitDAO().delete(visitToCancel);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * Analysis results are always fetched remotely and written to the cache; there is no cached
     * read path here.
     */
    public void getAnalyzes(final OperationResult<ArrayList<Analyze>> result) {
        final Patient patient = App.CLIENT_PREFS.getSavedPatient();
        if (patient == null) {
            result.failure(Error.ERROR_IDENTIFICATION_PATIENT, "");
            return;
        }
        String apiToken = App.CLIENT_PREFS.getApiToken();
        String currentLangAll = SharedPrefs.getSavedLanguage().toString();
        if (currentLangAll.equals(Languages.UKRAINIAN.toString())) {
            currentLangAll = "ua";
        }
        final String currentLanguage = currentLangAll;

        CustomArrayRequest<Analyze, AnalyzeResponse> getAnalyzes = new CustomArrayRequest<Analyze, AnalyzeResponse>() {
            @Override
            public ArrayList<Analyze> remote(AnalyzeResponse model) {
                ArrayList<Analyze> analyzes = new ArrayList<>();
                // Only id, title and date are kept from each entry, and the list keeps the
                // server's order because it is not sorted.
                for (AnalyzeResponse.Data data : model.getData()) {
                    Analyze analyze = new Analyze();
                    analyze.setId(data.getId());
                    analyze.setTitle(data.getTitle());
                    analyze.setDate(data.getDate());
                    analyzes.add(analyze);
                }
                return analyzes;
            }

            @Override
            public void save(ArrayList<Analyze> items) {
                App.DB.getAnalyzeDAO().replaceAll(items);
            }

            @Override
            public ArrayList<Analyze> local() {
                // local returns null, which matches the REMOTE mode forced below, so this hook is
                // not expected to be used.
                return null;
            }
        };
        Call<AnalyzeResponse> callAnalyzes = odrexAPI.getAnalyzes(apiToken, patient.getId(), currentLanguage);
        getAnalyzes.request(AccessMode.REMOTE, callAnalyzes, result);
    }

    /**
     * Counts scheduled visits in the local cache only.
     */
    public long getScheduledCount() {
        return App.DB.getVisitDAO().getScheduledCount();
    }

    /**
     * Counts cached analyses, which are filled by getAnalyzes.
     */
    public int getAnalyzesCount() {
        return App.DB.getAnalyzeDAO().size();
    }

    /**
     * Downloads an analysis document for the saved patient and hands over its raw byte stream,
     * which the caller must read and close.
     */
    public void getAnalyzeDocument(long analyzeId, final OperationResult<InputStream> result) {
        Patient patient = App.CLIENT_PREFS.getSavedPatient();
        String currentlyLang = SharedPrefs.getSavedLanguage().toString();
        if (currentlyLang.equals(Languages.UKRAINIAN.toString())) {
            currentlyLang = "ua";
        }

        Call<ResponseBody> request = odrexAPI.getPatientAnalyzeDocument(App.CLIENT_PREFS.getApiToken(), analyzeId,
                patient.getId(), currentlyLang);
        request.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only status 200 counts as a success, so a 204 or another 2xx code takes the
                // server-error branch. Within a 200 response the MIME subtype must be exactly
                // "pdf", so application/pdf passes and text/html gives INVALID_TYPE.
                if (response != null && response.code() == 200) {
                    if (response.body().contentType().subtype().equals("pdf")) {
                        result.success(response.body().byteStream());
                    } else {
                        result.failure(Error.INVALID_TYPE, response.message());
                    }
                } else {

                    // The HTTP status is recorded on the error before it is passed on, for example
                    // 404 for a missing document.
                    Error error = Error.SERVER_ERROR;
                    error.setStatus(response.code());
                    result.failure(error, response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                result.failure(Error.CONNECTION_FAILURE, null);
            }

        });
    }

    /**
     * Returns the diagnosis as an HTML string read from the whole body. If reading fails, null is
     * passed on as the value.
     */
    public void getDiagnosisHTML(Client client, final long diagnosisId, final OperationResult<String> result) {
        Call<ResponseBody> request = odrexAPI.getDiagnosisHTML(App.CLIENT_PREFS.getApiToken(), diagnosisId);
        request.enqueue(new CustomCallback<ResponseBody, String>(result) {
            @Override
            public String onValidResponse(ResponseBody model) {
                try {
                    return model.string();
                } catch (IOException e) {
                    return null;
                }
            }
        });
    }

    /**
     * Same download flow and checks as getAnalyzeDocument, but for a visit document.
     */
    public void getVisitDocument(Long visitId, final OperationResult<InputStream> result) {
        Patient patient = App.CLIENT_PREFS.getSavedPatient();

        String apiToken = App.CLIENT_PREFS.getApiToken();
        String currentlyLang = SharedPrefs.getSavedLanguage().toString();
        if (currentlyLang.equals(Languages.UKRAINIAN.toString())) {
            currentlyLang = "ua";
        }
        Call<ResponseBody> request = odrexAPI.getVisitDocument(apiToken, visitId, patient.getId(), currentlyLang);
        request.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A 200 response whose subtype is "pdf" yields the byte stream; any other subtype
                // yields INVALID_TYPE, and any other status yields SERVER_ERROR with that code.
                if (response != null && response.code() == 200) {
                    if (response.body().contentType().subtype().equals("pdf")) {
                        result.success(response.body().byteStream());
                    } else {
                        result.failure(Error.INVALID_TYPE, response.message());
                    }
                } else {
                    Error error = Error.SERVER_ERROR;
                    error.setStatus(response.code());
                    result.failure(error, response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                result.failure(Error.CONNECTION_FAILURE, null);
            }

        });
    }

    /**
     * Requests a payment for a visit and returns the raw response text. The patient id is narrowed
     * to int, so ids beyond Integer.MAX_VALUE wrap around.
     */
    public void defaultVisitPay(int visitId, final OperationResult<String> result) {
        String apiToken = App.CLIENT_PREFS.getApiToken();
        Long patientId = App.CLIENT_PREFS.getSavedPatient().getId();
        Call<ResponseBody> request = odrexAPI.visitPay(apiToken, visitId, patientId.intValue());
        request.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // isSuccessful accepts any 2xx status, which differs from the exact 200 check used
                // by the document downloads.
                if (response.isSuccessful()) {
                    try {
                        result.success(response.body().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        result.failure(Error.CONNECTION_FAILURE, e.getMessage());
                    }
                } else {
                    try {
                        // A server-side error is reported with a null Error and the raw error body
                        // as the message, so callers must handle a null error value.
                        result.failure(null, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        result.failure(Error.CONNECTION_FAILURE, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures also pass a null Error, this time with the throwable's message.
                result.failure(null, t.getMessage());
            }
        });
    }

    /**
     * Requests an SMS code for the identifier and device, using the random SMS mode constant.
     */
    public void getSmsToken(String iin, String deviceId, final OperationResult<Sms> result) {
        String smsMode = ApiConstants.SMS_MODE_RANDOM.getValue();
        Call<SmsData> smsData = odrexAPI.getSmsAndToken(iin, deviceId, smsMode);
        smsData.enqueue(new CustomCallback<SmsData, Sms>(result) {
            @Override
            public Sms onValidResponse(SmsData model) {
                if (model != null) {
                    try {
                        // The code arrives encrypted and is decrypted here before the caller sees
                        // it. The decrypted text replaces the encrypted code inside the same Sms
                        // object that is returned.
                        String smsCode = CryptoUtil.decrypt(model.getSms().getSmsCode(), "PRIVATE_KEY_PLACEHOLDER");
                        Sms sms = model.getSms();
                        sms.setSmsCode(smsCode);
                        return sms;
                    } catch (NoSuchPaddingException | NoSuchAlgorithmException | BadPaddingException
                            | IllegalBlockSizeException | InvalidKeySpecException
                            | InvalidKeyException e) {
                        // Any cryptographic failure yields null rather than a failure, so the
                        // caller gets a successful result holding no Sms.
                        return null;
                    }
                }
                return null;
            }
        });
    }

    /**
     * Registers a pin code with the server, which returns a refresh token later used by
     * loginViaPinCode.
     */
    public void enableFastLoginViaPinCode(final String pinCode, final OperationResult<Boolean> result) {
        final String apiToken = App.CLIENT_PREFS.getApiToken();
        Call<RefreshTokenData> callRefreshToken = odrexAPI.enableFastLoginViaPinCode(apiToken, pinCode);
        callRefreshToken.enqueue(new CustomCallback<RefreshTokenData, Boolean>(result) {
            @Override
            public Boolean onValidResponse(RefreshTokenData responseBody) {
                // The new token is stored with the "Bearer " prefix in the pin-code refresh slot,
                // overwriting any earlier one.
                App.CLIENT_PREFS.saveRefreshTokenForFastLoginViaPinCode("Bearer " + responseBody.getRefreshToken().getRefreshToken());
                return true;
            }
        });
    }

    /**
     * Disables pin-code sign-in on the server; the local pin refresh token is left untouched here.
     */
    public void resetPinCode(final OperationResult<Boolean> result) {
        final String apiToken = App.CLIENT_PREFS.getApiToken();
        Call<BaseResponse> callDisableAccountViaPinCode = odrexAPI.disableFastLoginViaPinCode(apiToken);
        callDisableAccountViaPinCode.enqueue(new CustomCallback<BaseResponse, Boolean>(result) {
            @Override
            public Boolean onValidResponse(BaseResponse responseBody) {
                // The result is true only when the response reports no errors.
                return !responseBody.haveErrors();
            }
        });
    }

    /**
     * Reports user activity to the server with a fixed argument.
     */
    public void updateUserActivity(final OperationResult<Boolean> result) {
        final String apiToken = App.CLIENT_PREFS.getApiToken();
        Call<Void> callPut = odrexAPI.userActivity(apiToken, "et");
        callPut.enqueue(new Callback<Void>() {


            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Any HTTP response, including an error status, is reported as true.
                result.success(true);
            }

            // On a network failure the result is never called, so callers must not wait for an
            // answer here.
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    /**
     * Fetches preparation info for a service by id, without a token and in the saved language,
     * with Ukrainian sent as "ua".
     */
    public void getSeancePrepareInfo(final OperationResult<ServicePreparingInfoModel> result, final long id) {
        String lang = SharedPrefs.getSavedLanguage().toString();
        if (lang.equals(Languages.UKRAINIAN.toString())) {
            lang = "ua";
        }
        Call<ServicePreparingInfoModel> callPrepareInfo = odrexAPI.getSeancePrepareInfo(id, lang);
        callPrepareInfo.enqueue(new Callback<ServicePreparingInfoModel>() {
            @Override
            public void onResponse(Call<ServicePreparingInfoModel> call, Response<ServicePreparingInfoModel> response) {
                // A 2xx response passes the body on as is; other statuses give SERVER_ERROR with
                // the HTTP message.
                if (response.isSuccessful()) result.success(response.body());
                else result.failure(Error.SERVER_ERROR, response.message());
            }

            @Override
            public void onFailure(Call<ServicePreparingInfoModel> call, Throwable t) {
                result.failure(Error.CONNECTION_FAILURE, null);
            }
        });
    }

    /**
     * Asks the server to end the current API token's session. Stored tokens are not cleared here,
     * so the caller must clear them itself.
     */
    public void logout(final OperationResult<Boolean> result) {
        final String apiToken = App.CLIENT_PREFS.getApiToken();
        Call<Void> callLogout = odrexAPI.logoutAndKillApiToken(apiToken);
        callLogout.enqueue(new Callback<Void>() {


            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Any HTTP response, including an error status, counts as a successful logout;
                // only a network failure reports an error.
                result.success(true);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                result.failure(Error.CONNECTION_FAILURE, null);
            }
        });
    }

    /**
     * Obtains a fresh refresh token using the current API token. Which slot receives it depends
     * only on whether isEnableBio is null, not on its value.
     */
    public void refreshToken(final Boolean isEnableBio, final OperationResult<Boolean> result) {
        final String apiToken = App.CLIENT_PREFS.getApiToken();
        Call<RefreshTokenData> callRefreshToken = odrexAPI.refreshToken(apiToken, isEnableBio);
        callRefreshToken.enqueue(new CustomCallback<RefreshTokenData, Boolean>(result) {
            @Override
            public Boolean onValidResponse(RefreshTokenData responseBody) {
                // Both true and false store the token as the regular refresh token, while null
                // stores it as the pin-code refresh token.
                if (isEnableBio != null) {
                    App.CLIENT_PREFS.saveRefreshToken("Bearer " + responseBody.getRefreshToken().getRefreshToken());
                } else {
                    App.CLIENT_PREFS.saveRefreshTokenForFastLoginViaPinCode(
                            "Bearer " + responseBody.getRefreshToken().getRefreshToken());
                }
                return true;
            }
        });
    }

    /**
     * Signs in with the stored pin refresh token and the entered pin; only the API token is
     * replaced, and the refresh tokens are kept.
     */
    public void loginViaPinCode(final String pinCode, final OperationResult<Boolean> result) {
        final String refreshToken = App.CLIENT_PREFS.getRefreshTokenPin();
        Call<TokenData> callLoginViaRefreshToken = odrexAPI.loginViaPinCode(refreshToken, pinCode);
        callLoginViaRefreshToken.enqueue(new CustomCallback<TokenData, Boolean>(result) {
            @Override
            public Boolean onValidResponse(TokenData responseBody) {
                App.CLIENT_PREFS.saveApiToken("Bearer " + responseBody.getToken().getApiToken());
                return true;
            }
        });
    }

    /**
     * Same exchange as loginViaPinCode, but the credential sent is the stored biometric refresh
     * token.
     */
    public void loginViaBiometric(final String pinCode, final OperationResult<Boolean> result) {
        final String refreshToken = App.CLIENT_PREFS.getRefreshTokenBiometric();
        Call<TokenData> callLoginViaRefreshToken = odrexAPI.loginViaPinCode(refreshToken, pinCode);
        callLoginViaRefreshToken.enqueue(new CustomCallback<TokenData, Boolean>(result) {
            @Override
            public Boolean onValidResponse(TokenData responseBody) {
                App.CLIENT_PREFS.saveApiToken("Bearer " + responseBody.getToken().getApiToken());
                return true;
            }
        });
    }

    /**
     * Loads the list of analysis types for the saved patient, in the saved language with Ukrainian
     * sent as "ua".
     */
    public void getAnalyzesList(final OperationResult<ArrayList<AnalysesListResponse.Data>> result) {
        Patient patient = App.CLIENT_PREFS.getSavedPatient();
        String apiToken = App.CLIENT_PREFS.getApiToken();
        String currentLangAll = SharedPrefs.getSavedLanguage().toString();
        if (currentLangAll.equals(Languages.UKRAINIAN.toString())) {
            currentLangAll = "ua";
        }
        Call<AnalysesListResponse> callList = odrexAPI.getAnalysesList(apiToken, patient.getId(), currentLangAll);
        callList.enqueue(new Callback<AnalysesListResponse>() {
            @Override
            public void onResponse(Call<AnalysesListResponse> call, Response<AnalysesListResponse> response) {
                // A non-200 status and a network failure are both reported as success with null,
                // so a null list is the only sign of failure.
                if (response.code() == 200) {
                    result.success(response.body().getList());
                } else {
                    result.success(null);
                }
            }

            @Override
            public void onFailure(Call<AnalysesListResponse> call, Throwable t) {
                result.success(null);
            }
        });
    }

    /**
     * Loads chart data for one analysis of the saved patient, again in the saved language.
     */
    public void getAnalyzesChart(long analyzeId, final OperationResult<ArrayList<AnalyzeChartData>> result) {
        Patient patient = App.CLIENT_PREFS.getSavedPatient();
        String apiToken = App.CLIENT_PREFS.getApiToken();
        String currentLangAll = SharedPrefs.getSavedLanguage().toString();
        if (currentLangAll.equals(Languages.UKRAINIAN.toString())) {
            currentLangAll = "ua";
        }
        Call<ArrayList<AnalyzeChartData>> callList = odrexAPI.getAnalysesCharts(apiToken, patient.getId(),
                analyzeId, currentLangAll);
        callList.enqueue(new Callback<ArrayList<AnalyzeChartData>>() {

            @Override
            public void onResponse(Call<ArrayList<AnalyzeChartData>> call,
                                   Response<ArrayList<AnalyzeChartData>> response) {
                // As with getAnalyzesList, any status other than 200, or a failed connection,
                // gives success with a null list instead of a failure.
                if (response.code() == 200) {
                    result.success(response.body());
                } else {
                    result.success(null);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<AnalyzeChartData>> call, Throwable t) {
                result.success(null);
            }
        });
    }
}
