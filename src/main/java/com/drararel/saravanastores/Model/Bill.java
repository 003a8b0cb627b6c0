/*
 * Plain holder for one bill: number, mobile number, amount, date split into year, month and day,
 * and an optional file path.
 */
package com.drararel.saravanastores.Model;

public class Bill {
    /**
     * billNumber is public, unlike the other fields, so it can be read or changed directly as well
     * as through its accessors.
     */
    public String billNumber;
    private String mobileNo;
    private Double amount;
    private int year, month, day;
    private String filePath;

    /**
     * Leaves amount, the strings and filePath null and the three date parts at 0 until setters
     * fill them.
     */
    public Bill() {

    }

    /**
     * Takes the date as year, month, day and stores each value unchanged; filePath is not set here
     * and stays null until setFilePath.
     */
    public Bill(String billNumber, String mobileNo, Double amount, int year, int month, int day) {
        this.billNumber = billNumber;
        this.mobileNo = mobileNo;
        this.amount = amount;
        this.year = year;
        this.day = day;
        this.month = month;
    }

    public Double getAmount() {
        return amount;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public int getDay() {
        return day;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
