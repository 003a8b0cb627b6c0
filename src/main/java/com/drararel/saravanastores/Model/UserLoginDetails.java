package com.drararel.saravanastores.Model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.a.a.c;
import com.google.a.f;

import lombok.Data;

@Data
public class UserLoginDetails {

    /**
     * Resolves to "User", not this class's name; renaming User changes the stored key and strands
     * saved details.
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

    @c(a = "customerID")
    private int customerID;

    @c(a = "mobileNo")
    private String mobileNo;

    @c(a = "OTP")
    private String OTP;

    @c(a = "accessToken")
    private String accessToken;

    public static UserLoginDetails get(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(SARAVANAS, Context.MODE_PRIVATE);

        String detailsString = prefs.getString(TAG, null);

        // Nothing saved yields a fresh instance with customerID 0 and null strings.
        return detailsString == null ? new UserLoginDetails() : new f().a(detailsString,UserLoginDetails.class);

    }

    /**
     * commit blocks until written and returns whether it succeeded, unlike apply.
     */
    public boolean save(Context ctx) {
        return ctx.getSharedPreferences(SARAVANAS, Context.MODE_PRIVATE)
                .edit()
                .putString(TAG, new f().a(this))
                .commit();
    }
}
