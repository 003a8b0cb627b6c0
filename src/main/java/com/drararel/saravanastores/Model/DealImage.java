/*
 * Holds one deal image's id, name and order, all as strings, in public fields that also have
 * getters and setters.
 */
package com.drararel.saravanastores.Model;

public class DealImage {

    public String dealimageid;
    public String dealimagename;
    public String dealimageorder;

    /**
     * Parameter order is id, order, name, which differs from the field order. For example, new
     * DealImage("5", "1", "a.png") sets dealimageorder to "1" and dealimagename to "a.png".
     */
    public DealImage(String dealimageid, String dealimageorder, String dealimagename) {

        this.dealimageid = dealimageid;
        this.dealimagename = dealimagename;
        this.dealimageorder = dealimageorder;
    }

    public String getDealimageid() {
        return dealimageid;
    }

    public String getDealimagename() {
        return dealimagename;
    }

    public String getDealimageorder() {
        return dealimageorder;
    }

    public void setDealimageid(String dealimageid) {
        this.dealimageid = dealimageid;
    }

    public void setDealimagename(String dealimagename) {
        this.dealimagename = dealimagename;
    }

    public void setDealimageorder(String dealimageorder) {
        this.dealimageorder = dealimageorder;
    }
}
