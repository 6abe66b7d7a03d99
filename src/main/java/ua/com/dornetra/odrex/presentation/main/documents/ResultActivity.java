/*
 * Shows a past visit's result in HtmlFragment, which it builds from the visit's id, its document
 * and a file name made from its title and date. Saving starts in the fragment's callback and runs
 * only after the storage permission check passes. When the permission is asked for, the answer
 * comes back through onRequestPermissionsResult and saving resumes there. The menu offers the PDF
 * in DocumentActivity only when the visit has a document.
 */
package ua.com.dornetra.odrex.presentation.main.documents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import java.io.IOException;

import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.base.BaseBarActivity;
import ua.com.dornetra.odrex.data.local.model.Visit;
import ua.com.dornetra.odrex.presentation.Permission;
import ua.com.dornetra.odrex.utils.DateUtils;

/**
 * The result of a past visit as HTML, which can be saved. A visit with a document also offers
 * that document as a PDF.
 */
public class ResultActivity extends BaseBarActivity {

    /**
     * The intent extra key under which the Visit travels, as a Serializable.
     */
    private static final String VISIT = "ResultActivity.VISIT";

    private Visit mVisit;
    private HtmlFragment mFragment;
    private Permission mPermission;

    public static Intent createIntent(Context context, Visit visit) {
        return new Intent(context, ResultActivity.class).putExtra(VISIT, visit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.scr_visit_result);
        mPermission = new Permission(this);
        mVisit = (Visit) getIntent().getSerializableExtra(VISIT);
        // mVisit must be read before this line, since fileName() and the id and document all come
        // from it.
        mFragment = HtmlFragment.createFragment(fileName(), mVisit.getId(), mVisit.getDocument());
        mFragment.setCallback(() -> {
            // When the check fails, save() is not run here, and it runs later from
            // onRequestPermissionsResult if the permission is granted.
            if (mPermission.checkPermission(this)) save();
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.bba_fragment_container, mFragment).commit();
    }

    /**
     * E.g. "Кардиолог 12.03.2024", the name the saved file gets.
     */
    private String fileName() {
        // A doctor visit is named after its specialization, and a diagnostic visit after its
        // diagnostic.
        String title = mVisit.getSpecializationName() != null ? mVisit.getSpecializationName() : mVisit.getDiagnosticName();
        return title + " " + DateUtils.dateToStr(mVisit.getDateTime());
    }

    private void save() {
        try {
            mFragment.saveDocument();
        } catch (IOException e) {
            showToast(R.string.pdf_saving_error);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With no document the menu has no item, so the Menu.FIRST branch below cannot be reached.
        if (mVisit.getDocument() != null)
            menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.scr_open_pdf);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST) {
            startActivity(DocumentActivity.createIntent(this, mVisit.getId(), mVisit.getDocument(), fileName()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 0 is handled here, and every code is still passed on to the
        // superclass.
        if (requestCode == 0) {
            if (mPermission.onRequestPermissionsResult(grantResults))
                save();
            else
                showToast(R.string.pdf_no_write_permission);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
