// Stand-in for the android-pdf-viewer scroll handle type (the library is not served; see PDFView).
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
