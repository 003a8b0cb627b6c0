/*
 * Feedback request fields with chained Lombok setters. hashkey is excluded when an expose-aware
 * Gson serializes.
 */
package com.drararel.saravanastores.Model;

import com.google.gson.annotations.Expose;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class FeedbackRequest {
    @Expose
    private String CustomerID;
    @Expose
    private String QueryType = "";
    @Expose
    private String Description = "";
    @Expose
    private String FeedbackType = "";

    @Expose
    private String expiresIn = "";

    @Expose(serialize = false)
    private String hashkey = "";
}
