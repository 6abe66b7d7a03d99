// Stand-in for the PDFView of com.github.barteksc:android-pdf-viewer: no registry serves that library
// here and its renderer (pdfium) is native code that cannot run on a JVM. It reads the document with
// PDFBox and shows its page count instead of drawing the pages. Only the members the app calls exist.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.InputStream;

public class PDFView extends FrameLayout {

    private final TextView mPages;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPages = new TextView(context);
        addView(mPages);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public class Configurator {
        private final InputStream mStream;
        private OnLoadCompleteListener mOnLoad;
        private OnErrorListener mOnError;

        private Configurator(InputStream stream) {
            mStream = stream;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            mOnLoad = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            mOnError = listener;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle handle) {
            return this;
        }

        public void load() {
            int pages;
            try (InputStream in = mStream; PDDocument document = PDDocument.load(in)) {
                pages = document.getNumberOfPages();
            } catch (Exception | LinkageError e) {
                mPages.setText("");
                if (mOnError != null) mOnError.onError(e);
                return;
            }
            mPages.setText("Страниц: " + pages);
            if (mOnLoad != null) mOnLoad.loadComplete(pages);
        }
    }
}
