package com.lanlaro.utility;

/**
 * App-wide constants: the splash screen's load states, image scale modes, the image enlarge
 * flag and the intent extra keys used between the customer and order screens.
 */
public class Constant {

    /** Splash load states; 0 means nothing has finished yet. */
    public static final int STATUS_USER_DATA_LOAD_SUCCESS = 1;
    public static final int STATUS_USER_DATA_LOAD_FAILED = 2;
    /**
     * The four load states must stay distinct from each other and from 0, which means nothing has
     * finished.
     */
    public static final int STATUS_POST_SPLASH_IMAGE_LOAD_SUCCESS = 3;
    public static final int STATUS_POST_SPLASH_IMAGE_LOAD_FAILED = 4;

    /** Scale mode: stretch the image to the screen width, keeping its aspect ratio. */
    public static final int IMAGE_FULL_WIDTH = 1;

    /** Passed to ImageFragment.newInstance: a tap on the image opens it full screen. */
    public static final boolean ENLARGE_FLAG_ON = true;

    /** Extras carrying a saved customer back to the delivery or self-collect form. */
    public static final String KEY_CUSTOMER_NAME = "customer_name";
    public static final String KEY_CUSTOMER_EMAIL = "customer_email";
    public static final String KEY_CUSTOMER_PHONE = "customer_phone";
    public static final String KEY_CUSTOMER_ADDRESS = "customer_address";
    /**
     * These are intent extra keys, so sender and receiver must use the same constant.
     */
    public static final String KEY_CUSTOMER_BRANCHID = "customer_branch_id";

    /** Int extra: which customers to list, 1 self-collect or 2 delivery. */
    public static final String KEY_CUSTOMER_INTEGRATION = "customer_integration";
}
