// Stand-in for the android-pdf-viewer listener type (the library is not served; see PDFView).
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
