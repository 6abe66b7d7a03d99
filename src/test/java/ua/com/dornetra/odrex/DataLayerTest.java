/*
 * JUnit tests that call ClientFacade and the DOCTOR facade the way screens do, against the server
 * of the ServerTest base. Outcome records how a call ended; await blocks until one of its
 * callbacks marks it done, and the test then reads data, error, message or the email flag. login
 * and loginWithInfo chain these calls, so later requests carry the token that login saved in
 * App.CLIENT_PREFS.
 */
package ua.com.dornetra.odrex;

import org.junit.Test;

import java.util.ArrayList;

import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.local.model.Session;
import ua.com.dornetra.odrex.data.local.model.Visit;
import ua.com.dornetra.odrex.data.remote.apiconstants.AccessMode;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;
import ua.com.dornetra.odrex.data.remote.model.MakeOrderResponse;
import ua.com.dornetra.odrex.data.remote.model.auth.Sms;
import ua.com.dornetra.odrex.data.remote.model.patient.Client;
import ua.com.dornetra.odrex.utils.DeviceIMEI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ua.com.dornetra.odrex.data.remote.api.NetworkModule.CLIENT_FACADE;
import static ua.com.dornetra.odrex.data.remote.api.NetworkModule.DOCTOR;

/** The data layer through ClientFacade, as the screens call it, against the stand-in server. */
public class DataLayerTest extends ServerTest {

    /** Records how an OperationResult ended. */
    static class Outcome<T> implements OperationResult<T> {
        /**
         * done becomes true on every outcome except willHaveToWait, so await ends only on a final
         * answer.
         */
        boolean done, emailNotVerified;
        T data;
        Error error;
        String message;

        public void success(T data) { this.data = data; done = true; }

        /**
         * error and message are kept together, so a test can check the message given with an
         * error.
         */
        public void failure(Error error, String message) { this.error = error; this.message = message; done = true; }

        public void willHaveToWait() { }

        /**
         * Sets both flags, so the email case also ends await.
         */
        public void failureEmailIsNotVerified() { emailNotVerified = done = true; }

        Outcome<T> await() {
            // Waits on done, not on data: success with null data still ends the wait.
            waitFor(() -> done);
            return this;
        }
    }

    private Client login(String login, String password) {
        Outcome<Client> r = new Outcome<>();
        // The null and false arguments are the ones every login here passes; the device id comes
        // from DeviceIMEI.
        CLIENT_FACADE.login(login, password, DeviceIMEI.getDeviceIMEI(), null, false, r);
        return r.await().data;
    }

    private Client loginWithInfo(String login, String password) {
        Outcome<Client> r = new Outcome<>();
        // getInfo gets the client that login returned and fills in its details and patients.
        CLIENT_FACADE.getInfo(login(login, password), r);
        return r.await().data;
    }

    private Client loginWithInfo() {
        return loginWithInfo("380501112233", "secret1");
    }

    private Outcome<ArrayList<Visit>> pastVisits() {
        Outcome<ArrayList<Visit>> r = new Outcome<>();
        // AccessMode.BOTH lets the facade answer from the database when the server cannot.
        CLIENT_FACADE.getPastVisits(AccessMode.BOTH, "specialization", "FIN", r);
        return r.await();
    }

    @Test
    public void loginThenGetInfoFillsTheClientAndSavesTheFirstPatient() {
        Client client = loginWithInfo();
        assertEquals(2, client.getPatients().size());
        assertEquals("380501112233", client.getPhone());
        // The first login with info saves the first patient, id 101.
        assertEquals(101L, App.CLIENT_PREFS.getSavedPatient().getId().longValue());

        // Choosing the second patient before a new getInfo checks that the refresh keeps the
        // choice.
        App.CLIENT_PREFS.savePatient(client.getPatients().get(1));
        Outcome<Client> again = new Outcome<>();
        CLIENT_FACADE.getInfo(client, again);
        again.await();
        assertEquals("a chosen patient of the client stays chosen", 102L, App.CLIENT_PREFS.getSavedPatient().getId().longValue());
    }

    @Test
    public void aWrongPasswordFailsWithItsError() {
        Outcome<Client> r = new Outcome<>();
        CLIENT_FACADE.login("380501112233", "wrong", DeviceIMEI.getDeviceIMEI(), null, false, r);
        assertEquals(Error.UNAUTHENTICATED, r.await().error);
        assertEquals("Неверный логин или пароль", r.message);
        // A failed login leaves no API token saved.
        assertNull(App.CLIENT_PREFS.getApiToken());
    }

    @Test
    public void maintenanceModeFailsWithMaintenanceModeEvenWithACache() {
        loginWithInfo();
        // The first call fills the cache with one visit; the maintenance error must still win over
        // it.
        assertEquals(1, pastVisits().data.size());
        server.setMaintenance(true);
        Outcome<ArrayList<Visit>> r = pastVisits();
        assertEquals(Error.MAINTENANCE_MODE, r.error);
        assertNull(r.data);
    }

    @Test
    public void bothAnswersFromTheDatabaseWhenTheServerIsDown() {
        loginWithInfo();
        ArrayList<Visit> fromServer = pastVisits().data;
        server.stop();
        ArrayList<Visit> cached = pastVisits().data;
        assertEquals(1, cached.size());
        assertEquals(fromServer.get(0).getId(), cached.get(0).getId());
        assertEquals(fromServer.get(0).getDoctorName(), cached.get(0).getDoctorName());

        Outcome<ArrayList<Visit>> nothingCached = new Outcome<>();
        CLIENT_FACADE.getScheduledVisits(AccessMode.BOTH, "specialization", "PLN", nothingCached);
        // Planned visits were never fetched, so there is no cache to fall back on and the
        // connection failure comes through.
        assertEquals(Error.CONNECTION_FAILURE, nothingCached.await().error);
    }

    @Test
    public void tokensSavedByLoginAreReadBackByPinAndBiometricLogin() {
        login("380501112233", "secret1");
        Outcome<Boolean> pin = new Outcome<>();
        // Enabling the PIN needs a logged-in session, so it follows login; a second login then
        // gives a token to compare against.
        CLIENT_FACADE.enableFastLoginViaPinCode("2580", pin);
        assertEquals(Boolean.TRUE, pin.await().data);
        login("380501112233", "secret1");
        String apiToken = App.CLIENT_PREFS.getApiToken();

        Outcome<Boolean> viaPin = new Outcome<>();
        CLIENT_FACADE.loginViaPinCode("2580", viaPin);
        assertEquals(Boolean.TRUE, viaPin.await().data);
        // The PIN login replaces the saved token with a new one.
        assertNotEquals(apiToken, App.CLIENT_PREFS.getApiToken());

        Outcome<Boolean> viaBiometric = new Outcome<>();
        CLIENT_FACADE.loginViaBiometric(null, viaBiometric);
        assertEquals(Boolean.TRUE, viaBiometric.await().data);

        Outcome<Boolean> reset = new Outcome<>();
        CLIENT_FACADE.resetPinCode(reset);
        assertEquals(Boolean.TRUE, reset.await().data);
    }

    @Test
    public void serverAnswersMapToTheirError() {
        Outcome<Client> noToken = new Outcome<>();
        // A fresh Client has no token, so the server rejects getInfo.
        CLIENT_FACADE.getInfo(new Client(), noToken);
        assertEquals(Error.UNAUTHENTICATED, noToken.await().error);

        login("380501112233", "secret1");
        Outcome<Boolean> named = new Outcome<>();
        CLIENT_FACADE.changePassword("new-secret", "not-the-old-one", named);
        assertEquals(Error.WRONG_PASSWORD, named.await().error);

        Outcome<Boolean> unnamed = new Outcome<>();
        CLIENT_FACADE.changeEmail("no-at-sign", unnamed);
        // A server answer that names no known error maps to SERVER_ERROR, but keeps the server's
        // message.
        assertEquals(Error.SERVER_ERROR, unnamed.await().error);
        assertEquals("Неверный адрес почты", unnamed.message);

        Client unverified = loginWithInfo("380671234567", "secret2");
        Outcome<MakeOrderResponse> order = new Outcome<>();
        // The second account's email is not verified, so booking ends in failureEmailIsNotVerified
        // instead of failure.
        DOCTOR.storeSeance(unverified, null, new Session(), 0, 0, 0, order);
        assertTrue(order.await().emailNotVerified);
    }

    @Test
    public void anSmsCodeThatCannotBeDecryptedStillAnswersTheRequest() {
        Outcome<Sms> r = new Outcome<>();
        CLIENT_FACADE.getSmsToken("380931112233", DeviceIMEI.getDeviceIMEI(), r);
        // The request ends with success and null data, not with an error, even though the code
        // cannot be decrypted; the server still recorded a code for that phone.
        assertTrue(r.await().done);
        assertNull(r.error);
        assertNull(r.data);
        assertNotNull(server.lastSmsCode("380931112233"));
    }
}
