// Stand-in for the android-pdf-viewer listener type (the library is not served; see PDFView).
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
