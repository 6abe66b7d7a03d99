/*
 * ButterKnife view binding for PdfFragment: the constructor looks up the error text, info text and
 * PDF view by ID in the inflated layout and assigns them to the fragment's fields. unbind nulls
 * those fields and can only run once.
 */
package ua.com.dornetra.odrex.presentation.main.documents;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.barteksc.pdfviewer.PDFView;

import ua.com.dornetra.odrex.R;

public class PdfFragment_ViewBinding implements Unbinder {
  private PdfFragment target;

  public PdfFragment_ViewBinding(PdfFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is missing or the view has another type, naming the
    // field in the message.
    target.mTextError = Utils.findRequiredViewAsType(source, R.id.pdf_text_error, "field 'mTextError'", TextView.class);
    target.info_text = Utils.findRequiredViewAsType(source, R.id.info_text, "field 'info_text'", TextView.class);
    target.pdfView = Utils.findRequiredViewAsType(source, R.id.pdf_view, "field 'pdfView'", PDFView.class);
  }

  @Override
  public void unbind() {
    PdfFragment target = this.target;
    // A second unbind call fails here because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextError = null;
    target.info_text = null;
    target.pdfView = null;
  }
}
