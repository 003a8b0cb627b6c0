/*
 * Request carrying a mobile number and device token, defaulting to empty strings, with chained
 * Lombok setters. hashkey is left out of Gson output.
 */
package com.drararel.saravanastores.Model;

import com.google.gson.annotations.Expose;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class NotificationLogRequest {
    @Expose
    private String mobileNo = "";
    @Expose
    private String deviceToken = "";
    @Expose
    private String expiresIn = "";

    @Expose(serialize = false)
    private String hashkey = "";

}
