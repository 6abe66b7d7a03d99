package ua.com.dornetra.odrex.data;

import java.util.ArrayList;

import retrofit2.Call;
import ua.com.dornetra.odrex.data.remote.api.CustomCallback;
import ua.com.dornetra.odrex.data.remote.apiconstants.AccessMode;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;

/**
 * REMOTE asks the server only. LOCAL answers from the cache only. BOTH asks the server and saves
 * its answer; when the server cannot be reached it answers from the cache, if that has data.
 */
public abstract class CustomArrayRequest<T, M> {

    public abstract ArrayList<T> remote(M model);

    public abstract void save(ArrayList<T> items);

    public abstract ArrayList<T> local();

    public void request(AccessMode mode, Call<M> call, final OperationResult<ArrayList<T>> result) {
        if (mode == AccessMode.LOCAL) {
            ArrayList<T> cached = local();
            result.success(cached != null ? cached : new ArrayList<T>());
            return;
        }
        call.enqueue(new CustomCallback<M, ArrayList<T>>(new OperationResult<ArrayList<T>>() {
            public void success(ArrayList<T> data) { result.success(data); }

            public void failure(Error error, String message) {
                ArrayList<T> cached = mode == AccessMode.BOTH && error == Error.CONNECTION_FAILURE ? local() : null;
                if (cached != null && !cached.isEmpty()) result.success(cached);
                else result.failure(error, message);
            }

            public void willHaveToWait() { result.willHaveToWait(); }

            public void failureEmailIsNotVerified() { result.failureEmailIsNotVerified(); }
        }) {
            @Override
            public ArrayList<T> onValidResponse(M model) {
                ArrayList<T> items = remote(model);
                save(items);
                return items;
            }
        });
    }
}
