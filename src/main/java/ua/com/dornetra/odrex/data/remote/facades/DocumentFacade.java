/*
 * Loads a document by key as an HTML string for a GetHTMLResult. It wraps that result in an
 * OperationResult so CustomCallback can drive it: success passes the body text, failure passes
 * only the Error, and email verification goes through its own hook. DocumentType names the
 * document keys.
 */
package ua.com.dornetra.odrex.data.remote.facades;

import java.io.IOException;

import okhttp3.ResponseBody;
import ua.com.dornetra.odrex.data.GetHTMLResult;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.local.SharedPrefs;
import ua.com.dornetra.odrex.data.remote.api.CustomCallback;
import ua.com.dornetra.odrex.data.remote.api.OdrexAPI;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;
import ua.com.dornetra.odrex.utils.android.Languages;

public class DocumentFacade {

    private final OdrexAPI odrexAPI;

    public DocumentFacade(OdrexAPI odrexAPI) {
        this.odrexAPI = odrexAPI;
    }

    public void getAllDocuments(String documentKey, final GetHTMLResult result) {
        // Ukrainian is sent as ua and any other language as its enum toString; getSavedLanguage
        // must not return null.
        String lang = SharedPrefs.getSavedLanguage() == Languages.UKRAINIAN ? "ua" : SharedPrefs.getSavedLanguage().toString();
        odrexAPI.getDocument(documentKey, lang).enqueue(new CustomCallback<ResponseBody, String>(new OperationResult<String>() {
            @Override
            public void success(String html) {
                result.onResult(html);
            }

            @Override
            public void failure(Error error, String message) {
                // The server's message is dropped; only the Error reaches the caller.
                result.onFailure(error);
            }

            // CustomCallback's constructor calls this; nothing is passed on to result.
            @Override
            public void willHaveToWait() {
            }

            @Override
            public void failureEmailIsNotVerified() {
                result.failureEmailIsNotVerified();
            }
        }) {
            @Override
            public String onValidResponse(ResponseBody body) {
                // Reads the whole body as text; an IOException yields an empty string through
                // success, not a failure.
                try {
                    return body.string();
                } catch (IOException e) {
                    return "";
                }
            }
        });
    }

    /**
     * toString returns the key, so a constant can be passed as documentKey: PRIVACY_POLICY gives
     * privacy_policy.
     */
    public enum DocumentType {
        PRIVACY_POLICY("privacy_policy"), USER_AGREEMENT("user_agreement");

        private final String key;

        DocumentType(String key) {
            this.key = key;
        }

        /** Null for an unknown key. */
        public static DocumentType getByString(String key) {
            // Exact, case-sensitive match; a null key returns null.
            for (DocumentType type : values()) {
                if (type.key.equals(key)) return type;
            }
            return null;
        }

        @Override
        public String toString() {
            return key;
        }
    }
}
