/*
 * Holds the shared constants: the API base URL, the salt for request signatures, and the string
 * keys for the profile preferences, deal-image JSON and cached store entries. The tests take their
 * server's port from BASE_URL and pass the same SALT to that server, so editing either one changes
 * both the app and the tests.
 */
package com.drararel.saravanastores;

/**
 * Every member is a static final String literal and so a compile-time constant. Classes that use
 * one keep a copy of its value, so changing it means rebuilding those classes too.
 */
public class AppConstants {

    /**
     * The API server's base URL. On this machine it is the stand-in API server in stubs/, on loopback.
     */
    public static final String BASE_URL = "http://localhost:8765/";

    /**
     * Appended by HashHelper before hashing; the server checks signatures with the same value.
     */
    public static final String SALT = "t7Kq2mWz9R";

    // Profile preference keys (MyPrefsProfile)
    public static final String profileNameKey = "name";
    public static final String profileGenderKey = "gender";
    public static final String profileEmailKey = "email";
    public static final String profileAddressKey = "address";
    public static final String profileFilenameKey = "filename";

    // JSON keys of a deal image (customer/dealimages); the name is the image URL
    public static final String dealImageIdKey = "DealImageID";
    public static final String dealImageOrderKey = "DisplayOrder";
    public static final String dealImageNameKey = "ImageName";

    // JSON keys of a store in the cached store list (storeLocation), in MyStoresImages' order:
    // storeId, locationName, storeKey, selected image, unselected image
    public static final String storeIdKey = "StoreID";
    public static final String locationNameKey = "LocationName";
    public static final String storeKeyJsonKey = "StoreKey";
    public static final String selectedImageKey = "SelectedImage";
    public static final String unselectedImageKey = "UnselectedImage";
}
