package com.drararel.saravanastores.barcode;

import android.content.Context;

import com.google.android.gms.e.c;
import com.google.android.gms.e.d;

class BarcodeTrackerFactory implements c.b<com.google.android.gms.e.a.a_2> {

    private Context context;

    BarcodeTrackerFactory(Context context) {
        this.context = context;
    }

    @Override
    public d<com.google.android.gms.e.a.a_2> a(com.google.android.gms.e.a.a_2 barcode) {
        return new BarcodeProcessor(context);
    }
}
