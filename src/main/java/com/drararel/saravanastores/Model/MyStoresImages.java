/*
 * Describes one store for a store picker. It holds an id, location name and key, image references
 * for the selected and unselected states, and a selection flag, all kept as strings.
 */
package com.drararel.saravanastores.Model;

public class MyStoresImages {

    /**
     * All six fields are public, so callers may bypass the getters and setters below; both paths
     * read and write the same values.
     */
    public String storeId, locationName, storeKey, selectedStoreImage, unSelectedStoreImage, storeSelected;

    /**
     * Arguments are assigned in the same order as the parameter list, so storeSelected is the last
     * argument.
     */
    public MyStoresImages(String storeId, String locationName, String storeKey, String selectedStoreImage, String unSelectedStoreImage, String storeSelected) {

        this.storeId = storeId;
        this.locationName = locationName;
        this.storeKey = storeKey;
        this.selectedStoreImage = selectedStoreImage;
        this.unSelectedStoreImage = unSelectedStoreImage;
        this.storeSelected = storeSelected;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getSelectedStoreImage() {
        return selectedStoreImage;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreKey() {
        return storeKey;
    }

    /**
     * The selection state is a String, not a boolean; the class itself applies no rule about which
     * values mean selected.
     */
    public String getStoreSelected() {
        return storeSelected;
    }

    public String getUnSelectedStoreImage() {
        return unSelectedStoreImage;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setSelectedStoreImage(String selectedStoreImage) {
        this.selectedStoreImage = selectedStoreImage;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setStoreKey(String storeKey) {
        this.storeKey = storeKey;
    }

    public void setStoreSelected(String storeSelected) {
        this.storeSelected = storeSelected;
    }

    public void setUnSelectedStoreImage(String unSelectedStoreImage) {
        this.unSelectedStoreImage = unSelectedStoreImage;
    }
}
