package com.drararel.saravanastores.barcode;

import android.content.Context;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;

class BarcodeTrackerFactory implements MultiProcessor.Factory<com.google.android.gms.vision.barcode.Barcode> {

    private Context context;

    BarcodeTrackerFactory(Context context) {
        this.context = context;
    }

    @Override
    public Tracker<com.google.android.gms.vision.barcode.Barcode> create(com.google.android.gms.vision.barcode.Barcode barcode) {
        return new BarcodeProcessor(context);
    }
}
