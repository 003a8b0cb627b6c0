/*
 * Holds the fields sent to request an OTP; chained setters fill the number, while device brand, OS
 * release, serial and model are read from Build when the object is created.
 */
package com.drararel.saravanastores.Model;

import android.os.Build;

import com.google.gson.annotations.Expose;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class OtpRequest {

    @Expose
    private String mobileNo = "";
    @Expose
    private String brandName = Build.MANUFACTURER;
    @Expose
    private String createdBy = "Mobile";
    @Expose
    private String OSVersion = Build.VERSION.RELEASE;
    @Expose
    private String deviceID = Build.SERIAL;
    @Expose
    private String modelName = Build.MODEL;
    @Expose
    private String expiresIn = "";
    /**
     * Left out when serializing under Gson's Expose rules.
     */
    @Expose(serialize = false)
    private String hashkey = "";

}
