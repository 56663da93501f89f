/* Stand-in for the jwsd libzxing QR library (not served). The phone camera is a host that is not here, so a
   "scan" lets the user pick a picture (ACTION_GET_CONTENT, image/*) and decodes the QR code in it with ZXing core;
   the text goes to the listener. The calling activity forwards its onActivityResult here. createQRCode draws a
   QR code bitmap with ZXing core. */
package com.jwsd.libzxing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class QRCodeManager {
    /** Request code of the picture picker; kept away from the small codes the callers use themselves. */
    public static final int REQUEST_CODE = 0x5143;
    /** Longest side a picked picture is decoded at. */
    private static final int MAX_SIDE = 1280;

    private static QRCodeManager instance;

    private Activity activity;
    private int requestType = 0;
    private int decodeType = SupportDecodeType.SUPPORT_QRCODE;
    private OnQRCodeListener listener;

    public static final class SupportDecodeType {
        public static final int SUPPORT_QRCODE = 1;
        public static final int SUPPORT_BARCODE = 2;
        public static final int SUPPORT_ALL = 3;

        private SupportDecodeType() {
        }
    }

    private QRCodeManager() {
    }

    public static synchronized QRCodeManager getInstance() {
        if (instance == null) {
            instance = new QRCodeManager();
        }
        return instance;
    }

    public QRCodeManager with(Activity activity) {
        this.activity = activity;
        return this;
    }

    public QRCodeManager setReqeustType(int requestType) {
        this.requestType = requestType;
        return this;
    }

    public QRCodeManager setSupportDecodeType(int decodeType) {
        this.decodeType = decodeType;
        return this;
    }

    public void scanningQRCode(OnQRCodeListener listener) {
        this.listener = listener;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra("requestType", requestType);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            this.listener = null;
            listener.onError(e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        OnQRCodeListener l = listener;
        listener = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            l.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            l.onManual(requestType, resultCode, data);
            return;
        }
        if (data == null || data.getData() == null) {
            l.onError(new IllegalArgumentException("no picture was picked"));
            return;
        }
        try {
            l.onCompleted(decode(data.getData()));
        } catch (Exception e) {
            l.onError(e);
        }
    }

    private String decode(Uri uri) throws IOException, NotFoundException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = activity.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        in = activity.getContentResolver().openInputStream(uri);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("not a picture: " + uri);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats());
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            result = reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
        }
        return result.getText();
    }

    private List<BarcodeFormat> formats() {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        if ((decodeType & SupportDecodeType.SUPPORT_QRCODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        if ((decodeType & SupportDecodeType.SUPPORT_BARCODE) != 0) {
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.CODE_39);
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.UPC_A);
        }
        return formats;
    }

    /** Draws content as a black-on-white QR code of the given size; null when it cannot be encoded. */
    public Bitmap createQRCode(String content, int width, int height) {
        if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
