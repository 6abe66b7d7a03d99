// Stand-in for the android-pdf-viewer default scroll handle (the library is not served; see PDFView).
// The stand-in view draws no pages, so there is nothing to scroll.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle implements ScrollHandle {
    public DefaultScrollHandle(Context context) {
    }
}
