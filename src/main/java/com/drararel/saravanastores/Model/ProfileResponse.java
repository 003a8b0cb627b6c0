package com.drararel.saravanastores.Model;

import com.google.a.a.c;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProfileResponse extends User {

    @c(a = "message")
    private String message;

    @c(a = "status")
    private int status;

    @c(a = "error")
    private boolean error;

    /**
     * Has this class's own type, so nesting can repeat; null until assigned.
     */
    @c(a = "response")
    private ProfileResponse profileResponse;

    public boolean isError() {

        return error;
    }

}
