/*
 * Plain user profile mapped by Gson, with Lombok generating accessors, equals, hashCode and
 * toString; it can be built empty for deserializing or filled through the six-argument
 * constructor.
 */
package com.drararel.saravanastores.Model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class User {

    private static final String TAG = "User";
    private static final String SARAVANAS = "saravanas";


    public User() {
    }

    public User(String name, String gender, String address, String email, String mobile, byte[] imgBitMap) {
        this.name = name;
        this.gender = gender;
        this.address = address;
        this.email = email;
        this.mobile = mobile;
        this.imgBitMap = imgBitMap;
    }


    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "gender")
    private String gender;

    @SerializedName(value = "address")
    private String address;

    @SerializedName(value="email")
    private String email;

    @SerializedName(value="mobile")
    private String mobile;

    /**
     * Gson writes these image bytes to JSON as an array of numbers.
     */
    @SerializedName(value="imgBitMap")
    private byte[] imgBitMap;

}
