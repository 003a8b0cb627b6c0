/*
 * Bill details for a request, all defaulting to empty strings. Lombok generates accessors whose
 * setters return this for chaining. An expose-aware Gson writes hashkey to no output.
 */
package com.drararel.saravanastores.Model;

import com.google.gson.annotations.Expose;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AddContest {
    @Expose
    private String customerBillID = "";
    @Expose
    private String billAmount = "";
    @Expose
    private String customerID = "";
    @Expose
    private String billDate = "";
    @Expose
    private String expiresIn = "";

    @Expose(serialize = false)
    private String hashkey = "";
}
