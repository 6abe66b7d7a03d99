/*
 * Hosts a PdfFragment for one of three documents: an analysis, a past-visit file or an info
 * document. The document is chosen by which extras the launching intent carries. Each createIntent
 * overload writes its own set of keys, and onCreate tests the sets in a fixed order, so the first
 * complete set wins. The chosen show method records mDocumentType and gives the fragment a
 * download callback, which loads the file at once if permission is already held. After a grant
 * arrives later, onRequestPermissionsResult uses mDocumentType to repeat the same load.
 */
package ua.com.dornetra.odrex.presentation.main.documents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.base.BaseBarActivity;
import ua.com.dornetra.odrex.data.remote.facades.DocumentFacade;
import ua.com.dornetra.odrex.presentation.Permission;

public class DocumentActivity extends BaseBarActivity {
    /**
     * Analysis keys; onCreate takes this branch only when both are present.
     */
    private static final String ANALYZE_ID = "DocumentActivity.ANALYZE_ID";
    private static final String ANALYZE_FILE_NAME = "DocumentActivity.ANALYZE_FILE_NAME";
    private static final String PAST_VISIT_ID = "DocumentActivity.PAST_VISIT_ID";
    private static final String PAST_VISIT_DOCUMENT = "DocumentActivity.PAST_VISIT_DOCUMENT";
    private static final String PAST_VISIT_FILE_NAME = "DocumentActivity.PAST_VISIT_FILE_NAME";
    /**
     * Carries the DocumentFacade.DocumentType string, which showInfoDocument uses as the file
     * name.
     */
    private static final String INFO_DOCUMENT = "DocumentActivity.INFO_DOCUMENT";

    private Permission mPermission;
    /**
     * Set by whichever show method ran; it decides which load a later permission grant repeats.
     */
    private DocumentType mDocumentType;
    private Fragment mFragment;

    private final int CONTAINER_ID = R.id.bba_fragment_container;

    public static Intent createIntent(Context context, long analyzeId, String analyzeFileName) {
        Intent intent = new Intent(context, DocumentActivity.class);
        intent.putExtra(ANALYZE_ID, analyzeId);
        intent.putExtra(ANALYZE_FILE_NAME, analyzeFileName);
        return intent;
    }

    /**
     * Past-visit set; all three keys must be present, or onCreate falls through to the info or
     * error branch.
     */
    public static Intent createIntent(Context context, long visitId, String document, String visitFileName) {
        Intent intent = new Intent(context, DocumentActivity.class);
        intent.putExtra(PAST_VISIT_ID, visitId);
        intent.putExtra(PAST_VISIT_DOCUMENT, document);
        intent.putExtra(PAST_VISIT_FILE_NAME, visitFileName);
        return intent;
    }

    public static Intent createIntent(Context context, DocumentFacade.DocumentType type) {
        Intent intent = new Intent(context, DocumentActivity.class);
        // The enum's toString(), its constant name unless that enum overrides it.
        intent.putExtra(INFO_DOCUMENT, type.toString());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPermission = new Permission(this);

        Intent intent = getIntent();
        // The -1 defaults never apply, since hasExtra was checked first.
        if (intent.hasExtra(ANALYZE_ID) && intent.hasExtra(ANALYZE_FILE_NAME)) {  //ANALYZES
            mFragment = showAnalyzeDocument(intent.getLongExtra(ANALYZE_ID, -1), intent.getStringExtra(ANALYZE_FILE_NAME));

        } else if (intent.hasExtra(PAST_VISIT_ID) && intent.hasExtra(PAST_VISIT_DOCUMENT) && intent.hasExtra(PAST_VISIT_FILE_NAME)) {  //HISTORY VISITS
            mFragment = showPastVisitDocument(intent.getLongExtra(PAST_VISIT_ID, -1), intent.getStringExtra(PAST_VISIT_DOCUMENT), intent.getStringExtra(PAST_VISIT_FILE_NAME));

        } else if (intent.hasExtra(INFO_DOCUMENT)) {  //INFO_DOCUMENT
            mFragment = showInfoDocument(intent.getStringExtra(INFO_DOCUMENT));

        } else {
            // With no complete set of keys, no fragment is added and the activity stays open empty
            // after the toast.
            Toast.makeText(this, "Ошибка!", Toast.LENGTH_SHORT).show();
        }

        if (mFragment != null) {
            showFragment(mFragment, CONTAINER_ID, "DOCUMENT");
        }
    }

    private Fragment showInfoDocument(String fileName) {
        mDocumentType = DocumentType.INFO_DOCUMENT;

        PdfFragment fragment = PdfFragment.createFragment(fileName);
        // Runs on the fragment's download click; when checkPermission returns false, nothing loads
        // here, and a later grant goes through onRequestPermissionsResult.
        fragment.setCallback(() -> {
            if (mPermission.checkPermission(this)) {
                fragment.loadInfoDocument(true);
            }
        });
        return fragment;
    }

    private Fragment showPastVisitDocument(long visitId, String document, String fileName) {
        mDocumentType = DocumentType.PAST_VISIT;

        PdfFragment fragment = PdfFragment.createFragmentVisit(fileName, visitId);
        fragment.setCallback(() -> {
            if (mPermission.checkPermission(this)) {
                fragment.loadPastVisitFile(true);
            }
        });
        return fragment;
    }

    private Fragment showAnalyzeDocument(long analyzeId, String fileName) {
        mDocumentType = DocumentType.ANALYZE;

        PdfFragment fragment = PdfFragment.createFragment(fileName, analyzeId);
        fragment.setCallback(() -> {
            if (mPermission.checkPermission(this)) {
                fragment.loadAnalyzeFile(true);
            }
        });
        return fragment;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage request is handled. Other codes go straight to super.
        if (requestCode == Permission.REQUEST_CODE) {
            if (mPermission.onRequestPermissionsResult(grantResults)) {
                // Null only when onCreate chose no document; returning here skips the super call.
                if (mDocumentType == null) {
                    return;
                }
                // Every show method returns a PdfFragment, so these casts hold whenever
                // mDocumentType is set.
                switch (mDocumentType) {
                    case ANALYZE:
                        ((PdfFragment) mFragment).loadAnalyzeFile(true);
                        break;
                    case PAST_VISIT:
                        ((PdfFragment) mFragment).loadPastVisitFile(true);
                        break;
                    case INFO_DOCUMENT:
                        ((PdfFragment) mFragment).loadInfoDocument(true);
                        break;
                }
            } else {
                Toast.makeText(this, R.string.pdf_no_write_permission, Toast.LENGTH_SHORT)
                        .show();
            }
        }
        // Reached for every request code, including the storage one after it has been handled.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Records which load to repeat after a permission grant.
     */
    private enum DocumentType {
        ANALYZE, PAST_VISIT, INFO_DOCUMENT
    }
}
