/*
 * Hosts a PdfFragment showing an info document whose type name arrives in the intent. The activity
 * also handles the write-storage permission behind the download button: with permission, the click
 * reloads the document with isForSave true; without it, a permission request is made, and a grant
 * triggers that reload from onRequestPermissionsResult.
 */
package ua.com.dornetra.odrex.presentation.main.documents;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.base.BaseBarActivity;
import ua.com.dornetra.odrex.data.remote.facades.DocumentFacade;
import ua.com.dornetra.odrex.presentation.Permission;

public class RulesPoliticsActivity extends BaseBarActivity  {

    private static final String INFO_DOCUMENT = "RulesPoliticsActivity.INFO_DOCUMENT";

    /**
     * The type is passed as its string form, and PdfFragment parses it back with
     * DocumentFacade.DocumentType.getByString.
     */
    public static Intent createIntent(Context context, DocumentFacade.DocumentType documentType) {
        Intent intent = new Intent(context, RulesPoliticsActivity.class);
        intent.putExtra(INFO_DOCUMENT, documentType.toString());
        return intent;
    }

    private final int CONTAINER_ID = R.id.bba_fragment_container;
    private Permission mPermission;

    private Fragment mFragment;
    private DocumentType mDocumentType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermission = new Permission(this);
        Intent intent = getIntent();

        // Without the extra, only an error toast is shown and no fragment is added.
        if (intent.hasExtra(INFO_DOCUMENT))
            mFragment = showInfoDocument(intent.getStringExtra(INFO_DOCUMENT));
        else
            Toast.makeText(this, "Ошибка!", Toast.LENGTH_SHORT).show();

        if (mFragment != null) {
            showFragment(mFragment, CONTAINER_ID, "DOCUMENT");
        }
    }

    private Fragment showInfoDocument(String value) {
        final PdfFragment fragment;
        mDocumentType = DocumentType.INFO_DOCUMENT;
        fragment = PdfFragment.createFragment(value);
        // The lambda captures fragment itself, so the reload goes to the same instance that raised
        // the click.
        fragment.setCallback(() -> {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                mPermission.requestWriteExternalStoragePermission();
            else
                fragment.loadInfoDocument(true);
        });
        return fragment;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Permission.REQUEST_CODE) {
            if (mPermission.onRequestPermissionsResult(grantResults)) {
                // Null when the intent had no document extra, so no fragment exists to reload.
                if (mDocumentType == null)
                    return;

                // Only INFO_DOCUMENT has a case here, and it is also the only value
                // showInfoDocument assigns.
                switch (mDocumentType) {
                    case INFO_DOCUMENT:
                        ((PdfFragment) mFragment).loadInfoDocument(true);
                        break;
                }
            } else {
                Toast.makeText(this, R.string.pdf_no_write_permission, Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Local to this activity and separate from DocumentFacade.DocumentType; it only records which
     * fragment kind to reload after a permission grant.
     */
    private enum DocumentType {
        ANALYZE,
        PAST_VISIT,
        INFO_DOCUMENT
    }
}
