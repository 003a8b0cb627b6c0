package com.drararel.saravanastores.Model;

import com.google.a.a.a_2;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class PreferedStoreRequest {

    /**
     * Only CustomerID has no default, so it stays null until set.
     */
    @a_2
    private String CustomerID;
    @a_2
    private String StoreLocation = "";
    @a_2
    private String expiresIn = "";
    @a_2(a=false)
    private String hashkey = "";
}
