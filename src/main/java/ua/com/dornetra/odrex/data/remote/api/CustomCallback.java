/*
 * Bridges a Retrofit call to an OperationResult. The constructor marks the result as waiting, and
 * the answer or transport failure then ends in success, failure or failureEmailIsNotVerified.
 * Subclasses only turn a 2xx body into the result value.
 */
package ua.com.dornetra.odrex.data.remote.api;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;

/**
 * Hands a 2xx body to onValidResponse and its result to success. Any other answer is mapped to an
 * Error from the server's {"error":"CODE","message":"text"} body and the HTTP status.
 */
public abstract class CustomCallback<M, R> implements Callback<M> {

    private final OperationResult<R> result;

    public CustomCallback(OperationResult<R> result) {
        this.result = result;
        // Called when the callback is built, before enqueue, so waiting starts ahead of any
        // answer.
        result.willHaveToWait();
    }

    public abstract R onValidResponse(M body);

    @Override
    public void onResponse(Call<M> call, Response<M> response) {
        if (response.isSuccessful()) {
            result.success(onValidResponse(response.body()));
            return;
        }
        ErrorBody body = null;
        try {
            // Any read or parse error, a non-JSON body included, leaves body null, so
            // Error.fromResponse falls back on the HTTP status.
            body = new Gson().fromJson(response.errorBody().string(), ErrorBody.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Error error = Error.fromResponse(response.code(), body == null ? null : body.error);
        // This case takes its own path, with no status or message.
        if (error == Error.EMAIL_IS_NOT_VERIFIED) {
            result.failureEmailIsNotVerified();
            return;
        }
        // Stored on the shared enum constant, so it holds the code of the latest failure of that
        // kind.
        error.setStatus(response.code());
        // E.g. a 400 with {"error":"WRONG_PASSWORD","message":"Bad"} gives WRONG_PASSWORD, status
        // 400 and message "Bad"; an unparsed body gives the HTTP reason phrase.
        result.failure(error, body != null && body.message != null ? body.message : response.message());
    }

    @Override
    public void onFailure(Call<M> call, Throwable t) {
        // No HTTP answer arrived, for example with no network; only the throwable's message
        // reaches the caller.
        result.failure(Error.CONNECTION_FAILURE, t.getMessage());
    }

    private static class ErrorBody {
        String error;
        String message;
    }
}
