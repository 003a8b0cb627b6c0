package com.drararel.saravanastores;

public class AppConstants {

    /**
     * The API server's base URL. On this machine it is the stand-in API server in stubs/, on loopback.
     */
    public static final String BASE_URL = "http://localhost:8765/";
    public static final String apiUrl = BASE_URL;
    public static final String baseUrl = BASE_URL;

    /**
     * Appended by HashHelper before hashing; the server checks signatures with the same value.
     */
    public static final String SALT = "t7Kq2mWz9R";

    // Profile preference keys (MyPrefsProfile), each under the names its screens use
    public static final String profileNameKey = "name";
    public static final String PROFILE_NAME_KEY = profileNameKey;
    public static final String nameKey = profileNameKey;
    public static final String profileGenderKey = "gender";
    public static final String PROFILE_GENDER_KEY = profileGenderKey;
    public static final String genderKey = profileGenderKey;
    public static final String profileEmailKey = "email";
    public static final String PROFILE_EMAIL_KEY = profileEmailKey;
    public static final String emailKey = profileEmailKey;
    public static final String profileAddressKey = "address";
    public static final String PROFILE_ADDRESS_KEY = profileAddressKey;
    public static final String addressKey = profileAddressKey;
    public static final String profileFilenameKey = "filename";
    public static final String PROFILE_IMAGE_KEY = profileFilenameKey;
    public static final String imageKey = profileFilenameKey;

    // JSON keys of a deal image (customer/dealimages); the name is the image URL
    public static final String dealImageIdKey = "DealImageID";
    public static final String dealImageOrderKey = "DisplayOrder";
    public static final String dealImageNameKey = "ImageName";

    // JSON keys of a store in the cached store list (storeLocation), in MyStoresImages' order:
    // storeId, locationName, storeKey, selected image, unselected image
    public static final String storeNameKey = "StoreID";
    public static final String sloganKey = "LocationName";
    public static final String storeKeyJsonKey = "StoreKey";
    public static final String storeImageKey = "SelectedImage";
    public static final String locationKey = "UnselectedImage";
}
