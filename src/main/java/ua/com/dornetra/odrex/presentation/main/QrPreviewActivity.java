/*
 * Renders the string extra as a 512 by 512 QR code on a white, full-screen ImageView that closes
 * the screen when tapped. If encoding fails, a short toast is shown and the activity finishes.
 */
package ua.com.dornetra.odrex.presentation.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import ua.com.dornetra.odrex.R;

/**
 * Shows the patient's code as a QR image.
 */
public class QrPreviewActivity extends AppCompatActivity {
    private static final String KEY_QR_CODE = "QrPreviewActivity.QR_CODE";
    /**
     * Width and height in pixels of both the encoded matrix and the bitmap.
     */
    private static final int SIZE = 512;

    public static Intent newInstance(Context context, String qrCode) {
        return new Intent(context, QrPreviewActivity.class).putExtra(KEY_QR_CODE, qrCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.WHITE);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(v -> finish());
        setContentView(image);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(getIntent().getStringExtra(KEY_QR_CODE), BarcodeFormat.QR_CODE, SIZE, SIZE);
            int[] pixels = new int[SIZE * SIZE];
            for (int i = 0; i < pixels.length; i++) {
                // The array is row-major: index i maps to column i % SIZE and row i / SIZE, so i =
                // 513 is column 1, row 1. Set modules become black and all others white.
                pixels[i] = matrix.get(i % SIZE, i / SIZE) ? Color.BLACK : Color.WHITE;
            }
            // RGB_565 is enough for pure black and white; it has no alpha and uses two bytes per
            // pixel.
            image.setImageBitmap(Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.RGB_565));
        } catch (WriterException | IllegalArgumentException e) {
            Toast.makeText(this, R.string.main_qr_error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
