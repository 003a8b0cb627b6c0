package com.drararel.saravanastores.Model;

import com.google.a.a.c;

import lombok.Data;

@Data
public class User {

    private static final String TAG = "User";
    private static final String SARAVANAS = "saravanas";


    public User() {
    }

    /**
     * The array is kept, not copied, so later writes to it change this user.
     */
    public User(String name, String gender, String address, String email, String mobile, byte[] imgBitMap) {
        this.name = name;
        this.gender = gender;
        this.address = address;
        this.email = email;
        this.mobile = mobile;
        this.imgBitMap = imgBitMap;
    }


    @c(a = "name")
    private String name;

    @c(a = "gender")
    private String gender;

    @c(a = "address")
    private String address;

    @c(a="email")
    private String email;

    @c(a="mobile")
    private String mobile;

    /**
     * Lombok's equals and hashCode compare this array by content.
     */
    @c(a="imgBitMap")
    private byte[] imgBitMap;

}
