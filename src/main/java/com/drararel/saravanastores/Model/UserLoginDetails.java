/*
 * Login state for the signed-in customer, kept as one JSON string in the private saravanas
 * preferences. save writes the whole object with Gson and get reads it back, so fields persist
 * only after save is called.
 */
package com.drararel.saravanastores.Model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;

import lombok.Data;

@Data
public class UserLoginDetails {

    /**
     * The preference key is User's simple name, "User", not this class's name.
     */
    private static final String TAG = User.class.getSimpleName();
    private static final String SARAVANAS = "saravanas";

    public UserLoginDetails() {
    }

    public UserLoginDetails(int customerID, String mobileNo, String OTP, String accessToken) {

        this.customerID = customerID;
        this.mobileNo = mobileNo;
        this.OTP = OTP;
        this.accessToken = accessToken;
    }

    @SerializedName(value = "customerID")
    private int customerID;

    @SerializedName(value = "mobileNo")
    private String mobileNo;

    @SerializedName(value = "OTP")
    private String OTP;

    @SerializedName(value = "accessToken")
    private String accessToken;

    public static UserLoginDetails get(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(SARAVANAS, Context.MODE_PRIVATE);

        String detailsString = prefs.getString(TAG, null);

        // With nothing stored, returns an empty instance with customerID 0 and null strings
        // instead of null.
        return detailsString == null ? new UserLoginDetails() : new Gson().fromJson(detailsString,UserLoginDetails.class);

    }

    public boolean save(Context ctx) {
        // commit writes synchronously, and its boolean reports whether the write succeeded.
        return ctx.getSharedPreferences(SARAVANAS, Context.MODE_PRIVATE)
                .edit()
                .putString(TAG, new Gson().toJson(this))
                .commit();
    }
}
