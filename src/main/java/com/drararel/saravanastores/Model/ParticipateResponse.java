package com.drararel.saravanastores.Model;

import com.google.a.a.c;

import lombok.Getter;

@Getter
public class ParticipateResponse {

    @c(a="message")
    private String message;

    @c(a="error")
    private boolean error;

    @c(a = "status")
    private int status;

    public boolean isError() {
        return error;
    }
}
