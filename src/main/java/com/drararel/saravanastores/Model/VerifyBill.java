package com.drararel.saravanastores.Model;

import com.google.a.a.a_2;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * All fields default to empty strings, so unset values are never null.
 */
@Data
@Accessors(chain = true)
public class VerifyBill {

    @a_2
    private String txnkey = "";
    @a_2
    private String customerID = "";
    @a_2
    private String billNo = "";
    @a_2
    private String billDate = "";
    @a_2
    private String storeLocation = "";
    @a_2
    private String customerBillID = "";
    @a_2
    private String expiresIn = "";
    @a_2(a=false)
    private String hashkey = "";
}
