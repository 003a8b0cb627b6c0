/*
 * Holds the parsed reply to a bill-verification request: Gson fills each field from the JSON key
 * named in its @SerializedName, and the getters hand the values on to the caller.
 */
package com.drararel.saravanastores.Model;

import com.google.gson.annotations.SerializedName;

public class VerifyBillResponse {
    /**
     * The bills screen treats a reply as verified only when status is 200 and error is false, so
     * both fields must be read together.
     */
    @SerializedName(value = "status")
    private int status;

    @SerializedName(value = "error")
    private boolean error;

    @SerializedName(value = "message")
    private String message;

    @SerializedName(value = "billDate")
    private String billDate;

    @SerializedName(value = "customerBillID")
    private String customerBillID;

    /**
     * The JSON key is capitalised as TotalAmount, unlike the other keys, so the annotation must
     * keep that exact spelling or Gson leaves the field null.
     */
    @SerializedName(value = "TotalAmount")
    private String TotalAmount;

    public String getBillDate() {
        return billDate;
    }

    public String getCustomerBillID() {
        return customerBillID;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public String getTotalAmount() {
        return TotalAmount;
    }

    public boolean isError() {
        return error;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public void setCustomerBillID(String customerBillID) {
        this.customerBillID = customerBillID;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalAmount(String totalAmount) {
        TotalAmount = totalAmount;
    }
}
