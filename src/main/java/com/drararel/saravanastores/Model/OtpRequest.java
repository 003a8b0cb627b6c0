package com.drararel.saravanastores.Model;

import android.os.Build;

import com.google.a.a.a_2;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Build values are read once when the object is constructed; mobileNo, expiresIn and hashkey start
 * as empty strings.
 */
@Data
@Accessors(chain = true)
public class OtpRequest {

    @a_2
    private String mobileNo = "";
    @a_2
    private String brandName = Build.MANUFACTURER;
    @a_2
    private String createdBy = "Mobile";
    @a_2
    private String OSVersion = Build.VERSION.RELEASE;
    @a_2
    private String deviceID = Build.SERIAL;
    @a_2
    private String modelName = Build.MODEL;
    @a_2
    private String expiresIn = "";
    @a_2(a = false)
    private String hashkey = "";

}
