/*
 * Displays a document fetched from the backend: a visit or analysis file is fetched by ID and
 * rendered as a PDF, and an info document is fetched by type and shown as HTML text. Each factory
 * method stores its own pair of keys in the arguments. onCreateView checks which pair is present,
 * fills mId, mFileName or mDocumentType, and calls the matching load method with isForSave false.
 * The download menu item only forwards to the host's Callback, which can call the same load method
 * with isForSave true. One lazily built progress dialog is shown and hidden along every path, and
 * the options menu stays hidden until content loads.
 */
package ua.com.dornetra.odrex.presentation.main.documents;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.GetHTMLResult;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;
import ua.com.dornetra.odrex.data.remote.facades.DocumentFacade;
import ua.com.dornetra.odrex.utils.GenericFileProvider;

public class PdfFragment extends Fragment {

    /**
     * Argument keys in three groups: visit, analysis and info document. onCreateView checks the
     * analysis pair first, then the info key, then the visit pair.
     */
    private static final String VISIT_FILE_NAME = "PdfFragment.VISIT_FILE_NAME";
    private static final String VISIT_ID = "PdfFragment.VISIT_ID";
    private static final String ANALYZE_FILE_NAME = "PdfFragment.ANALYZE_FILE_NAME";
    private static final String ANALYZE_ID = "PdfFragment.ANALYZE_ID";
    private static final String DOCUMENT_INFO = "PdfFragment.DOCUMENT_INFO";

    /**
     * fileID is a boxed Long, so passing null throws NullPointerException when putLong unboxes it.
     */
    public static PdfFragment createFragmentVisit(String fileName, Long fileID) {
        PdfFragment fragment = new PdfFragment();
        Bundle args = new Bundle();
        args.putString(VISIT_FILE_NAME, fileName);
        args.putLong(VISIT_ID, fileID);
        fragment.setArguments(args);
        return fragment;
    }

    public static PdfFragment createFragment(String fileName, long fileID) {
        PdfFragment fragment = new PdfFragment();
        Bundle args = new Bundle();
        args.putString(ANALYZE_FILE_NAME, fileName);
        args.putLong(ANALYZE_ID, fileID);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * value is a document type name that onCreateView turns back into a DocumentType with
     * getByString.
     */
    public static PdfFragment createFragment(String value) {
        PdfFragment fragment = new PdfFragment();
        Bundle args = new Bundle();
        args.putString(DOCUMENT_INFO, value);
        fragment.setArguments(args);
        return fragment;
    }

    private String mFileName;
    /**
     * Null or -1 means there is no usable ID, and both file loaders then show
     * R.string.pdf_error_id instead of making a request.
     */
    private Long mId;
    /**
     * Set only on the info-document path; it stays null if getByString does not recognise the
     * name, and loadInfoDocument then stops with an error.
     */
    private DocumentFacade.DocumentType mDocumentType;
    /**
     * Supplied by the host through setCallback; onOptionsItemSelected dereferences it without a
     * check.
     */
    private Callback mCallback;
    private ProgressDialog progressDialog;

    @BindView(R.id.pdf_text_error)
    TextView mTextError;

    @BindView(R.id.info_text)
    TextView info_text;

    @BindView(R.id.pdf_view)
    PDFView pdfView;

    public PdfFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf, container, false);
        ButterKnife.bind(this, view);
        // Shows the "please wait" spinner before any request starts; the load callbacks, loadPDF
        // and showError are what dismiss it.
        showDialog(false);
        // Keeps this instance across configuration changes, so mId, mFileName and mDocumentType
        // survive a rotation.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // The menu stays hidden until a PDF finishes rendering or the HTML text arrives, so
        // download cannot be pressed before content exists.
        setMenuVisibility(false);
        // Lets the info text scroll on its own, since long HTML documents are shown in a plain
        // TextView.
        info_text.setMovementMethod(new ScrollingMovementMethod());
        Bundle args = getArguments();
        if (args != null && args.containsKey(ANALYZE_FILE_NAME) && args.containsKey(ANALYZE_ID)) {
            // The -1 default never applies here because containsKey was checked, but it matches
            // the -1 sentinel tested by the loaders.
            mId = args.getLong(ANALYZE_ID, -1);
            mFileName = args.getString(ANALYZE_FILE_NAME);
            loadAnalyzeFile(false);
        } else if (args != null && args.containsKey(DOCUMENT_INFO)) {
            mFileName = args.getString(DOCUMENT_INFO);
            mDocumentType = DocumentFacade.DocumentType.getByString(mFileName);
            loadInfoDocument(false);
        } else if (args != null && args.containsKey(VISIT_ID) && args.containsKey(VISIT_FILE_NAME)) {
            mId = args.getLong(VISIT_ID, -1);
            mFileName = args.getString(VISIT_FILE_NAME);
            loadPastVisitFile(false);
        } else {
            Toast.makeText(getContext(), "Ошибка!", Toast.LENGTH_SHORT).show();
        }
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


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Bundle args = getArguments();
        // Info documents get no download button; with null arguments no menu is inflated either.
        if (args != null && !args.containsKey(DOCUMENT_INFO)) {
            inflater.inflate(R.menu.download_btn, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_download_file) {
            mCallback.onDownloadClick();
            return true;
        }
        // Returning false leaves other items for other handlers.
        return false;
    }


    /**
     * Fetches the visit file for mId. isForSave decides whether success renders the stream in
     * pdfView or writes it to storage. For example, with mId -1 no request is made and only the ID
     * error text is shown.
     */
    public void loadPastVisitFile(final boolean isForSave) {
        if (mId != null && mId != -1) {
            // Only the save path shows the "downloading" spinner; the display path relies on the
            // one shown in onCreateView.
            if (isForSave)
                showDialog(true);

            NetworkModule.CLIENT_FACADE.getVisitDocument(mId, new OperationResult<InputStream>() {
                @Override
                public void willHaveToWait() {
                    // The facade's wait signal just dismisses the spinner, and success or failure
                    // may follow later.
                    hideDialog();
                }

                @Override
                public void success(InputStream fileBytes) {
                    if (!isForSave) {
                        loadPDF(fileBytes);
                    } else {
                        savePDF(fileBytes);
                    }
                }

                @Override
                public void failure(Error error, String userMessage) {
                    hideDialog();
                    showError(error.getText());
                }

                @Override
                public void failureEmailIsNotVerified() {
                    hideDialog();
                    App.showErrorDialog(Error.EMAIL_IS_NOT_VERIFIED.getStringRes(), getContext());
                }
            });
        } else
            showError(getString(R.string.pdf_error_id));

    }

    /**
     * Same flow as loadPastVisitFile, but it fetches the analysis file for mId through
     * getAnalyzeDocument.
     */
    public void loadAnalyzeFile(final boolean isForSave) {
        if (mId != null && mId != -1) {
            if (isForSave)
                showDialog(true);

            NetworkModule.CLIENT_FACADE.getAnalyzeDocument(mId, new OperationResult<InputStream>() {
                @Override
                public void willHaveToWait() {
                    hideDialog();
                }

                @Override
                public void success(InputStream fileBytes) {
                    if (!isForSave) {
                        loadPDF(fileBytes);
                    } else {
                        savePDF(fileBytes);
                    }
                }

                @Override
                public void failure(Error error, String userMessage) {
                    hideDialog();
                    showError(error.getText());
                }

                @Override
                public void failureEmailIsNotVerified() {
                    hideDialog();
                    App.showErrorDialog(Error.EMAIL_IS_NOT_VERIFIED.getStringRes(), getContext());
                }
            });
        } else
            showError(getString(R.string.pdf_error_id));

    }


    /**
     * Fetches the HTML for mDocumentType by its string name. With isForSave true it only adds a
     * "saving" toast; the result is still rendered into info_text and nothing is written to disk.
     */
    public void loadInfoDocument(boolean isForSave) {

        if (mDocumentType == null) {
            showError("Ошибка!");
            return;
        }

        if (isForSave) {
            Toast.makeText(getActivity(), R.string.saving, Toast.LENGTH_SHORT).show();
        }
        NetworkModule.DOCUMENT.getAllDocuments(mDocumentType.toString(),
                new GetHTMLResult() {
                    @Override
                    public void onResult(String text) {
                        Toast.makeText(getActivity(), R.string.download_ready, Toast.LENGTH_SHORT).show();
                        // API 24 and later use the flags overload of fromHtml; older versions use
                        // the single-argument form. Both branches then hide the spinner and the
                        // error, show the menu and reveal the text.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            info_text.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                            hideDialog();
                            mTextError.setVisibility(View.GONE);
                            setMenuVisibility(true);
                            info_text.setVisibility(View.VISIBLE);
                        } else {
                            info_text.setText(Html.fromHtml(text));
                            hideDialog();
                            mTextError.setVisibility(View.GONE);
                            setMenuVisibility(true);
                            info_text.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Error e) {
                        hideDialog();
                        showError(e.getText());
                    }

                    @Override
                    public void failureEmailIsNotVerified() {
                        hideDialog();
                        App.showErrorDialog(Error.EMAIL_IS_NOT_VERIFIED.getStringRes(), getContext());
                    }
                });
    }

    /**
     * Every error path ends here, so the spinner is always dismissed before the message becomes
     * visible.
     */
    private void showError(String error) {
        hideDialog();
        mTextError.setVisibility(View.VISIBLE);
        mTextError.setText(error);
    }


    /**
     * Hands the stream to the PDF viewer. onLoad hides the spinner and error and shows the menu.
     * onError replaces the view's state with a fixed "not a PDF or damaged" message.
     */
    private void loadPDF(InputStream fileBytes) {
        pdfView.setVisibility(View.VISIBLE);
        pdfView.fromStream(fileBytes)
                .enableAnnotationRendering(true)
                .onLoad(nbPages -> {
                    hideDialog();
                    mTextError.setVisibility(View.GONE);
                    setMenuVisibility(true);
                })
                .onError(t -> {
                    showError("Файл не в формате PDF или был поврежден");
                })
                .scrollHandle(new DefaultScrollHandle(getContext()))
                .load();
    }


    /**
     * Copies the stream into Downloads/<app_directory>/<mFileName>.pdf in 1024-byte chunks, then
     * opens it through a content URI. For example, a 2500-byte stream is written as 1024, 1024 and
     * 452 bytes, and the next read returns -1.
     */
    void savePDF(InputStream inputStream) {
        hideDialog();
        try {
            String path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).toString();
            File file = new File(path, getResources().getString(R.string.app_directory));
            // mkdir creates only the last folder level; if it fails, the IOException goes to the
            // catch below.
            if (!file.isDirectory()) {
                boolean created = file.mkdir();
                if (!created) {
                    throw new IOException();
                }
                Log.d("PdfFragment", "folder is created = " + created);
            }

            File targetFile = new File(file, mFileName + ".pdf");
            // FileOutputStream truncates any existing file with the same name, so saving again
            // overwrites the earlier copy.
            FileOutputStream outputStream = new FileOutputStream(targetFile);
            int read = 0;
            byte[] bytes = new byte[1024];

            try {
                while ((read = inputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, read);
                }
                outputStream.flush();
            } finally {
                outputStream.close();
            }

            Toast.makeText(getActivity(), R.string.download_ready, Toast.LENGTH_SHORT).show();
            // The authority is the package name plus ".provider", and it has to match the
            // FileProvider authority declared for the app or getUriForFile throws.
            Uri uri = GenericFileProvider.getUriForFile(requireContext(), requireContext().getApplicationContext().getPackageName() + ".provider", targetFile);
            OpenWith.openPDF(getActivity(), uri);
        } catch (IOException e) {
            // Any I/O failure while creating the folder, copying or closing is recorded in
            // Crashlytics and reported with a toast.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.pdf_saving_error, Toast.LENGTH_SHORT).show();
        }
    }


    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Implemented by the host to handle the download button, for example by checking storage
     * permission first.
     */
    public interface Callback {
        void onDownloadClick();
    }

    /**
     * The dialog is built once per view and reused. It is non-cancelable, so the user cannot
     * dismiss it while a request is pending.
     */
    private void showDialog(Boolean isDownloading) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        }
        // true selects the "downloading" text and false selects "please wait"; since the parameter
        // is a boxed Boolean, null would throw on unboxing.
        if (isDownloading)
            progressDialog.setMessage(getResources().getString(R.string.dowloading));
        else
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.show();
    }

    private void hideDialog() {
        // Does nothing when no dialog has been built yet, or when it was already dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
