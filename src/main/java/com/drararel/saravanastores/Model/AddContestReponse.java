/*
 * Server reply holding an error flag, a message and a status code, filled by Gson and read through
 * getters only.
 */
package com.drararel.saravanastores.Model;

import com.google.gson.annotations.SerializedName;

public class AddContestReponse {

    @SerializedName("error")
    private boolean error;

    /**
     * The JSON key "message" is read into errorMessage, so getErrorMessage returns whatever
     * message the server sent.
     */
    @SerializedName("message")
    private String errorMessage;

    @SerializedName("status")
    private int status;

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getStatus() {
        return status;
    }

    public boolean isError() {
        return error;
    }

}
