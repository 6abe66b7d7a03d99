/*
 * Fetches a diagnosis HTML document by id and shows it in a WebView, with a download menu item
 * that appears only after a successful fetch. Building the view reads the file name and id from
 * the arguments, shows a spinner and starts the request. On success the HTML is kept in mHTML,
 * loaded into the WebView and the menu is revealed; on failure the error text shows instead. A
 * download click goes to the host's Callback. saveDocument writes mHTML to the public Downloads
 * folder and opens it through a content URI.
 */
package ua.com.dornetra.odrex.presentation.main.documents;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;
import ua.com.dornetra.odrex.utils.GenericFileProvider;

public class HtmlFragment extends Fragment {
    private static final String ID = "HtmlFragment_ID";
    private static final String FILE_NAME = "HtmlFragment_FILE_NAME";
    private static final String DOCUMENT = "PDFActivity_DOCUMENT";

    private WebView mWebView;
    /**
     * Set only by a successful fetch; saveDocument writes it, so it must not run before that.
     */
    private String mHTML;
    private TextView mTextError;
    private ProgressDialog progressDialog;
    private String mFileName;
    /**
     * Set by the host; the download item calls it without a null check, so it must be set before
     * the menu becomes visible.
     */
    private Callback mCallback;

    public static HtmlFragment createFragment(String fileName, long id, String document) {
        HtmlFragment htmlFragment = new HtmlFragment();
        Bundle args = new Bundle();
        args.putString(FILE_NAME, fileName);
        args.putLong(ID, id);
        args.putString(DOCUMENT, document);
        htmlFragment.setArguments(args);
        return htmlFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_html, container, false);
        // Keeps this instance across configuration changes, so mHTML, mFileName and mCallback
        // survive, yet onCreateView still fetches again.
        setRetainInstance(true);
        Bundle args = getArguments();
        mFileName = args.getString(FILE_NAME);
        long id = args.getLong(ID);
        setHasOptionsMenu(true);
        // Hides the download item until a successful fetch calls setMenuVisibility(true); after a
        // failure it stays hidden.
        setMenuVisibility(false);
        mTextError = view.findViewById(R.id.html_text_error);
        mWebView = view.findViewById(R.id.html_web_view);

        showDialog();
        getDiagnosisHTML(id);

        return view;
    }

    /**
     * The dialog belongs to the window of the activity being left; the next view builds its own.
     */
    @Override
    public void onDestroyView() {
        hideDialog();
        progressDialog = null;
        super.onDestroyView();
    }

    private void getDiagnosisHTML(long docId) {
        // Passes the facade's current client along with the document id.
        NetworkModule.CLIENT_FACADE.getDiagnosisHTML(NetworkModule.CLIENT_FACADE.getClient(), docId, new OperationResult<String>() {

            @Override
            public void willHaveToWait() {

            }

            @Override
            public void success(String result) {
                mHTML = result;
                mWebView.setVisibility(View.VISIBLE);
                WebSettings webSettings = mWebView.getSettings();
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDisplayZoomControls(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                // Empty base and history URLs; the string itself is the page, read as UTF-8 HTML.
                mWebView.loadDataWithBaseURL("", mHTML, "text/html", "UTF-8", "");
                // Only now can the user reach saveDocument through the menu, once mHTML is set.
                setMenuVisibility(true);
                hideDialog();
            }

            @Override
            public void failure(Error error, String message) {
                hideDialog();
                mTextError.setVisibility(View.VISIBLE);
                mTextError.setText(error.getText());
            }

            @Override
            public void failureEmailIsNotVerified() {
                App.showErrorDialog(Error.EMAIL_IS_NOT_VERIFIED.getStringRes(), getContext());
            }
        });
    }

    public interface Callback {
        void onDownloadClick();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.download_btn, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_download_file:
                mCallback.onDownloadClick();
                return true;
            default:
                // Returning false leaves other items to other handlers.
                return false;
        }
    }

    /**
     * Writes to Downloads/app name/mFileName.html, replacing any file of that name, and throws
     * IOException if the file cannot be opened or written.
     */
    void saveDocument() throws IOException {
        Toast.makeText(getActivity(), R.string.saving, Toast.LENGTH_SHORT).show();
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File dir = new File(downloadsDir, getResources().getString(R.string.app_name));
        // mkdir returns false when the folder already exists; the result is not checked, and a
        // missing folder shows up as an exception on open.
        dir.mkdir();

        File file = new File(dir, mFileName + ".html");
        FileOutputStream fOut = new FileOutputStream(file);

        // getBytes uses the platform default charset, UTF-8 on Android.
        byte[] bytes = mHTML.getBytes();

        try {
            fOut.write(bytes);
        } finally {
            // Closing in finally releases the stream even when write throws.
            fOut.close();
        }

        // Builds a content URI under this provider authority, so the opening app reads the file
        // without a raw path.
        Uri uri = GenericFileProvider.getUriForFile(getContext(), "ua.com.dornetra.odrex.fileprovider", file);
        OpenWith.openHTML(getActivity(), uri);
    }

    private void showDialog() {
        // A single dialog is kept and reused while the view lives. Only its message is set again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.show();
    }

    private void hideDialog() {
        // Only a showing dialog is dismissed; the instance is kept for showDialog to reuse.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
