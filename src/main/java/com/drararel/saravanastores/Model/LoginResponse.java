/*
 * Gson model: the fields shared by all answers come from AbstractResponse, and the JSON object
 * named "response" is read into loginResponse.
 */
package com.drararel.saravanastores.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to generateOtp and verifyOTP: error, message and status, with the login details.
 */
public class LoginResponse extends AbstractResponse {

    @SerializedName("response")
    private UserLoginDetails loginResponse;

    public UserLoginDetails getLoginResponse() {
        return loginResponse;
    }
}
