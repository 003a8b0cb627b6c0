/*
 * Three-level tree for listing service centres: a Servicecenters group holds a name and a list of
 * BrandName entries, each BrandName holds a sub-category name and a list of ServiceCentersDetails,
 * and each detail holds brand, address and phone. Lists are stored as passed in, not copied, so
 * the caller and the tree share them.
 */
package com.drararel.saravanastores.Model;

import java.util.ArrayList;

public class Servicecenters {

    private String pName;
    private ArrayList<Servicecenters.BrandName> mSubCategoryList;


    /**
     * Stores the list reference directly, so later changes to the caller's list show up here.
     */
    public Servicecenters(String pName, ArrayList<BrandName> mSubCategoryList) {
        this.pName = pName;
        this.mSubCategoryList = mSubCategoryList;
    }

    /**
     * Returns the stored list itself, so edits made by the caller change this group.
     */
    public ArrayList<Servicecenters.BrandName> getmSubCategoryList() {
        return mSubCategoryList;

    }

    public String getpName() {
        return pName;
    }

    public void setmSubCategoryList(ArrayList<Servicecenters.BrandName> mSubCategoryList) {
        this.mSubCategoryList = mSubCategoryList;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }


    /**
     * Middle level: one sub-category with its service-centre entries.
     */
    public static class BrandName {
        private String pSubCatName;
        private ArrayList<Servicecenters.BrandName.ServiceCentersDetails> mItemListArray;

        public BrandName(String pSubCatName, ArrayList<Servicecenters.BrandName.ServiceCentersDetails> mItemListArray) {
            this.pSubCatName = pSubCatName;
            this.mItemListArray = mItemListArray;
        }

        public ArrayList<Servicecenters.BrandName.ServiceCentersDetails> getmItemListArray() {
            return mItemListArray;
        }

        public String getpSubCatName() {
            return pSubCatName;
        }

        public void setmItemListArray(ArrayList<Servicecenters.BrandName.ServiceCentersDetails> mItemListArray) {
            this.mItemListArray = mItemListArray;
        }

        public void setpSubCatName(String pSubCatName) {
            this.pSubCatName = pSubCatName;
        }

        /**
         * Leaf record for a single service centre.
         */
        public static class ServiceCentersDetails {
            private String address, phoneNumber, brandName;


            /**
             * Parameters come in brand, address, phone order, unlike the field declaration order,
             * so callers must pass them this way.
             */
            public ServiceCentersDetails(String brandName, String address, String phoneNumber) {

                this.brandName = brandName;
                this.address = address;
                this.phoneNumber = phoneNumber;

            }

            public String getAddress() {

                return address;
            }



            public String getBrandName() {

                return brandName;
            }

            public String getPhoneNumber() {

                return phoneNumber;
            }

            public void setAddress(String address) {

                this.address = address;
            }

            public void setBrandName(String brandName) {
                this.brandName = brandName;
            }

            public void setPhoneNumber(String phoneNumber) {
                this.phoneNumber = phoneNumber;
            }


        }

    }
}
