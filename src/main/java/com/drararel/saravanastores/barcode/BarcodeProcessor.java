/*
 * Tracker that the MultiProcessor keeps for each detected barcode; when a barcode first appears
 * with a non-null displayValue, it reports it to the listener.
 */
package com.drararel.saravanastores.barcode;

import android.content.Context;

import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

class BarcodeProcessor extends Tracker<Barcode> {

    private BarcodeDetectedListener detectionListener;

    BarcodeProcessor(Context context) {
        // The context must implement BarcodeDetectedListener, or this cast throws
        // ClassCastException during construction.
        detectionListener = (BarcodeDetectedListener) context;
    }

    @Override
    public void onNewItem(int id, Barcode result) {
        if (result.displayValue != null)
            detectionListener.onBarcodeDetected(result);
    }

    public interface BarcodeDetectedListener {

        void onBarcodeDetected(Barcode barcode);
    }
}
