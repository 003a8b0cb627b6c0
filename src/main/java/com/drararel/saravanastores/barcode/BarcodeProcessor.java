package com.drararel.saravanastores.barcode;

import android.content.Context;

import com.google.android.gms.e.d;

class BarcodeProcessor extends d<com.google.android.gms.e.a.a_2> {

    private BarcodeDetectedListener detectionListener;

    BarcodeProcessor(Context context) {
        detectionListener = (BarcodeDetectedListener) context;
    }

    @Override
    public void a(int id, com.google.android.gms.e.a.a_2 result) {
        if (result.d_3 != null)
            detectionListener.onBarcodeDetected(result);
    }

    public interface BarcodeDetectedListener {

        void onBarcodeDetected(com.google.android.gms.e.a.a_2 barcode);
    }
}
