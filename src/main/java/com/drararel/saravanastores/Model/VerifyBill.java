/*
 * Request body for verifying a bill, with chained setters and every field starting as an empty
 * string; hashkey, unlike the rest, is not serialized under Expose rules.
 */
package com.drararel.saravanastores.Model;

import com.google.gson.annotations.Expose;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class VerifyBill {

    @Expose
    private String txnkey = "";
    @Expose
    private String customerID = "";
    @Expose
    private String billNo = "";
    @Expose
    private String billDate = "";
    @Expose
    private String storeLocation = "";
    @Expose
    private String customerBillID = "";
    @Expose
    private String expiresIn = "";
    @Expose(serialize=false)
    private String hashkey = "";
}
