/*
 * Profile reply mapped by Gson: it inherits the User fields and adds a message, a status and an
 * error flag.
 */
package com.drararel.saravanastores.Model;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProfileResponse extends User {

    @SerializedName(value = "message")
    private String message;

    @SerializedName(value = "status")
    private int status;

    @SerializedName(value = "error")
    private boolean error;

    /**
     * The response key maps to another ProfileResponse, so Gson can read the profile nested one
     * level down.
     */
    @SerializedName(value = "response")
    private ProfileResponse profileResponse;

    public boolean isError() {

        return error;
    }

}
