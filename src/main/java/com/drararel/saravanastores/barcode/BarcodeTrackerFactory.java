/*
 * Factory the MultiProcessor calls for every newly tracked barcode; each call returns a fresh
 * BarcodeProcessor bound to the stored context, so all trackers report to the same listener.
 */
package com.drararel.saravanastores.barcode;

import android.content.Context;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    private Context context;

    BarcodeTrackerFactory(Context context) {
        this.context = context;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new BarcodeProcessor(context);
    }
}
