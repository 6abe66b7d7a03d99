/*
 * Declares every HTTP endpoint as a Retrofit method; Retrofit builds the implementation in
 * NetworkModule. Calls with a token put it in the Authorization header, while settings, sliders,
 * login, sms, the catalog lists, days, seance-prepare-info, seance-not-logged and documents send
 * none. Retrofit leaves out a null query, field or header, so nullable boxed parameters switch
 * filters off, while primitives are always sent.
 */
package ua.com.dornetra.odrex.data.remote.api;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import ua.com.dornetra.odrex.data.analyses.AnalysesListResponse;
import ua.com.dornetra.odrex.data.analyses.AnalyzeChartData;
import ua.com.dornetra.odrex.data.local.model.Clinic;
import ua.com.dornetra.odrex.data.local.model.Day;
import ua.com.dornetra.odrex.data.local.model.Diagnostic;
import ua.com.dornetra.odrex.data.local.model.Doctor;
import ua.com.dornetra.odrex.data.local.model.Specialization;
import ua.com.dornetra.odrex.data.notifications.NotificationDataResponse;
import ua.com.dornetra.odrex.data.notifications.NotificationUpdateFcmResponse;
import ua.com.dornetra.odrex.data.notifications.NotificationUpdateRequest;
import ua.com.dornetra.odrex.data.remote.model.AnalyzeResponse;
import ua.com.dornetra.odrex.data.remote.model.ClientWithoutAccount;
import ua.com.dornetra.odrex.data.remote.model.MakeOrderResponse;
import ua.com.dornetra.odrex.data.remote.model.PriceResponse;
import ua.com.dornetra.odrex.data.remote.model.ServicePreparingInfoModel;
import ua.com.dornetra.odrex.data.remote.model.SettingsResponse;
import ua.com.dornetra.odrex.data.remote.model.VisitResponse;
import ua.com.dornetra.odrex.data.remote.model.WithoutAccResponse;
import ua.com.dornetra.odrex.data.remote.model.auth.RefreshTokenData;
import ua.com.dornetra.odrex.data.remote.model.auth.SmsData;
import ua.com.dornetra.odrex.data.remote.model.auth.TokenData;
import ua.com.dornetra.odrex.data.remote.model.base.BaseResponse;
import ua.com.dornetra.odrex.data.remote.model.base.SuccessResponse;
import ua.com.dornetra.odrex.data.remote.model.main.QrCodeResponse;
import ua.com.dornetra.odrex.data.remote.model.main.SlidersResponse;
import ua.com.dornetra.odrex.data.remote.model.patient.ClientDataGson;

/** The clinic's HTTP API. Tokens go in the Authorization header ("Bearer ..."). */
public interface OdrexAPI {

    String AUTH = "Authorization";

    /**
     * No token; lang goes as a query parameter and is left out when null.
     */
    @GET("settings")
    Call<SettingsResponse> getSettings(@Query("lang") String lang);

    @GET("sliders")
    Call<SlidersResponse> getSliders(@Query("lang") String lang);

    /**
     * Form post; the iin argument goes out as the login field. A null pushToken or isEnabledBio is
     * left out of the form, and a Boolean is sent as true or false.
     */
    @FormUrlEncoded
    @POST("login")
    Call<TokenData> loginViaLoginAndPassword(@Field("login") String iin, @Field("password") String password,
                                             @Field("push_token") String pushToken, @Field("device_id") String deviceId,
                                             @Field("is_enabled_bio") Boolean isEnabledBio);

    @FormUrlEncoded
    @POST("sms")
    Call<SmsData> getSmsAndToken(@Field("login") String iin, @Field("device_id") String deviceId, @Field("sms_mode") String smsMode);

    /**
     * Needs the current token; answers with RefreshTokenData, not the TokenData of the logins.
     */
    @FormUrlEncoded
    @POST("pin")
    Call<RefreshTokenData> enableFastLoginViaPinCode(@Header(AUTH) String token, @Field("pin_code") String pinCode);

    @DELETE("pin")
    Call<BaseResponse> disableFastLoginViaPinCode(@Header(AUTH) String token);

    /**
     * The header here carries the refresh token, not the access token.
     */
    @FormUrlEncoded
    @POST("login-pin")
    Call<TokenData> loginViaPinCode(@Header(AUTH) String refreshToken, @Field("pin_code") String pinCode);

    /**
     * The flag field is spelled is_enable_bio here and is_enabled_bio in login; each goes out
     * exactly as written.
     */
    @FormUrlEncoded
    @POST("refresh-token")
    Call<RefreshTokenData> refreshToken(@Header(AUTH) String token, @Field("is_enable_bio") Boolean isEnableBio);

    @POST("logout")
    Call<Void> logoutAndKillApiToken(@Header(AUTH) String token);

    @FormUrlEncoded
    @POST("user-activity")
    Call<Void> userActivity(@Header(AUTH) String token, @Field("value") String value);

    @GET("client")
    Call<ClientDataGson> getPatientInfo(@Header(AUTH) String token, @Query("lang") String lang);

    /**
     * Both passwords go as form fields in one PUT, new before old in the argument list.
     */
    @FormUrlEncoded
    @PUT("client/password")
    Call<BaseResponse> changeClientPassword(@Header(AUTH) String token, @Field("new_password") String newPassword,
                                            @Field("old_password") String oldPassword);

    @FormUrlEncoded
    @PUT("client/email")
    Call<BaseResponse> changeEmail(@Header(AUTH) String token, @Field("email") String email);

    /**
     * Registers the FCM id together with the device id and language; the reply has no fields to
     * read.
     */
    @FormUrlEncoded
    @POST("fcm")
    Call<NotificationUpdateFcmResponse> updateFcm(@Header(AUTH) String token, @Field("device_id") String deviceId,
                                                  @Field("fcm_id") String fcmId, @Field("language") String language);

    /**
     * last_id is a primitive, so it is always sent, 0 included.
     */
    @GET("notifications")
    Call<NotificationDataResponse> getNotifications(@Header(AUTH) String token, @Query("last_id") long lastNId, @Query("lang") String lang);

    /**
     * Sent as JSON by the Gson converter. Gson drops null fields, so only the value set by the
     * chosen NotificationUpdateRequest constructor goes out.
     */
    @PUT("notifications")
    Call<SuccessResponse> updateNotifications(@Header(AUTH) String token, @Body NotificationUpdateRequest body);

    @GET("patients/{id}/qr")
    Call<QrCodeResponse> getGeneratedQr(@Header(AUTH) String token, @Path("id") long patientId);

    /**
     * page is always sent; type, patient_id, only and lang are left out when null.
     */
    @GET("visits")
    Call<VisitResponse> getVisits(@Header(AUTH) String token, @Query("type") String visitType, @Query("patient_id") Long patientId,
                                  @Query("page") long page, @Query("only") String onlyRequestedData, @Query("lang") String lang);

    @DELETE("visits/{id}")
    Call<BaseResponse> deleteVisits(@Header(AUTH) String token, @Path("id") long visitId);

    /**
     * Raw body for the caller to read; Retrofit throws on a null path value, so visitId must not
     * be null.
     */
    @GET("visits/{id}/document")
    Call<ResponseBody> getVisitDocument(@Header(AUTH) String token, @Path("id") Long visitId, @Query("patient_id") Long patientId,
                                        @Query("lang") String lang);

    @GET("visits/{id}/diagnosis")
    Call<ResponseBody> getDiagnosisHTML(@Header(AUTH) String token, @Path("id") long visitId);

    /**
     * Both ids are ints and always sent; the raw body goes back to the caller.
     */
    @GET("visits/{id}/pay")
    Call<ResponseBody> visitPay(@Header(AUTH) String token, @Path("id") int visitId, @Query("patient_id") int patientId);

    /**
     * The client goes as a JSON body while document rides in the query string.
     */
    @POST("visit-without-account")
    Call<WithoutAccResponse> visitDocWithoutAcc(@Header(AUTH) String token, @Body ClientWithoutAccount body, @Query("document") String document);

    @GET("analyzes")
    Call<AnalyzeResponse> getAnalyzes(@Header(AUTH) String token, @Query("patient_id") Long patientId, @Query("lang") String lang);

    @GET("analyzes/{id}/document")
    Call<ResponseBody> getPatientAnalyzeDocument(@Header(AUTH) String token, @Path("id") long analyzeId, @Query("patient_id") Long patientId,
                                                 @Query("lang") String lang);

    @GET("analyses-list")
    Call<AnalysesListResponse> getAnalysesList(@Header(AUTH) String token, @Query("patient_id") Long patientId, @Query("lang") String lang);

    /**
     * The JSON array decodes straight into the list; analyze_id is always sent.
     */
    @GET("analyses-chart")
    Call<ArrayList<AnalyzeChartData>> getAnalysesCharts(@Header(AUTH) String token, @Query("patient_id") Long patientId,
                                                        @Query("analyze_id") long analyzeId, @Query("lang") String lang);

    /**
     * No token; the id fills the path.
     */
    @GET("seance-prepare-info/{id}")
    Call<ServicePreparingInfoModel> getSeancePrepareInfo(@Path("id") long id, @Query("lang") String lang);

    /**
     * The catalog calls take no token; the facades cache their results by id.
     */
    @GET("clinics")
    Call<ArrayList<Clinic>> getClinics();

    @GET("specializations")
    Call<ArrayList<Specialization>> getSpecializations();

    /**
     * A null specialization_id is dropped, which DoctorFacade.getDoctors uses to ask for all
     * doctors.
     */
    @GET("doctors")
    Call<ArrayList<Doctor>> getDoctors(@Query("specialization_id") Long specializationId);

    @GET("diagnostics")
    Call<ArrayList<Diagnostic>> getDiagnostics();

    /**
     * doctor_id is a String while the other ids are Long. Each null filter is dropped, which is
     * how the facades choose doctor, specialization or diagnostic days; from is the yyyy-MM-dd
     * text made by DoctorFacade.day.
     */
    @GET("days")
    Call<ArrayList<Day>> getDays(@Query("doctor_id") String doctorId, @Query("specialization_id") Long specializationId,
                                 @Query("diagnostic_id") Long diagnosticId, @Query("clinic_id") Long clinicId, @Query("from") String from);

    /**
     * A null token drops the header and a null patient_id drops the query, giving a price without
     * a client.
     */
    @GET("price")
    Call<PriceResponse> getPrice(@Header(AUTH) String token, @Query("session_id") long sessionId, @Query("patient_id") Long patientId);

    /**
     * The flags go as int fields; patient_id is dropped when null.
     */
    @FormUrlEncoded
    @POST("seance")
    Call<MakeOrderResponse> storeSeance(@Header(AUTH) String token, @Field("session_id") long sessionId, @Field("patient_id") Long patientId,
                                        @Field("is_pay") int isPay, @Field("need_callback") int needCallback, @Field("reserve") int reserve);

    /**
     * No token; any null String field, such as email or birthday, is dropped from the form.
     */
    @FormUrlEncoded
    @POST("seance-not-logged")
    Call<MakeOrderResponse> storeSeanceNotLogged(@Field("code") String code, @Field("name") String name, @Field("phone") String phone,
                                                 @Field("session_id") long sessionId, @Field("is_pay") int isPay,
                                                 @Field("need_callback") int needCallback, @Field("reserve") int reserve,
                                                 @Field("email") String email, @Field("birthday") String birthday);

    /**
     * The key fills the path, e.g. privacy_policy from DocumentFacade.DocumentType; the raw body
     * is the document.
     */
    @GET("documents/{key}")
    Call<ResponseBody> getDocument(@Path("key") String key, @Query("lang") String lang);
}
