/*
 * Request body for setting a customer's preferred store location, with chained setters; CustomerID
 * starts null while the other strings start empty.
 */
package com.drararel.saravanastores.Model;

import com.google.gson.annotations.Expose;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class PreferedStoreRequest {

    @Expose
    private String CustomerID;
    @Expose
    private String StoreLocation = "";
    @Expose
    private String expiresIn = "";
    @Expose(serialize=false)
    private String hashkey = "";
}
