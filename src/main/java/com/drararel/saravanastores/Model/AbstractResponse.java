/*
 * Gson fills the "error", "message" and "status" keys of a server reply into these fields through
 * their @SerializedName keys; the class exposes only getters.
 */
package com.drararel.saravanastores.Model;

import com.google.gson.annotations.SerializedName;

public class AbstractResponse {
    @SerializedName("error")
    private boolean error;

    @SerializedName("message")
    private String message;

    @SerializedName("status")
    private int status;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public boolean isError() {
        return error;
    }
}
