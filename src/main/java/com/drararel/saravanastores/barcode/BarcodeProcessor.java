package com.drararel.saravanastores.barcode;

import android.content.Context;

import com.google.android.gms.vision.Tracker;

class BarcodeProcessor extends Tracker<com.google.android.gms.vision.barcode.Barcode> {

    private BarcodeDetectedListener detectionListener;

    BarcodeProcessor(Context context) {
        detectionListener = (BarcodeDetectedListener) context;
    }

    @Override
    public void onNewItem(int id, com.google.android.gms.vision.barcode.Barcode result) {
        if (result.displayValue != null)
            detectionListener.onBarcodeDetected(result);
    }

    public interface BarcodeDetectedListener {

        void onBarcodeDetected(com.google.android.gms.vision.barcode.Barcode barcode);
    }
}
