/*
 * Wraps one `Client`, returned by `getClient()`, which is null when unset.
 */
package ua.com.dornetra.odrex.data.remote.model.patient;

public class ClientDataGson {

    private Client client;

    public Client getClient() {
        return client;
    }
}
