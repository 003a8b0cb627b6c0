/*
 * Gson-mapped reply to a participation call, read-only through Lombok getters, carrying a message,
 * an error flag and a numeric status.
 */
package com.drararel.saravanastores.Model;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

@Getter
public class ParticipateResponse {

    @SerializedName(value="message")
    private String message;

    @SerializedName(value="error")
    private boolean error;

    @SerializedName(value = "status")
    private int status;

    public boolean isError() {
        return error;
    }
}
