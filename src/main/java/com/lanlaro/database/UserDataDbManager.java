/*
 * Persists one merchant's profile and shop settings as a single row of text columns in
 * user_data_table, and coordinates three companion tables for images, branches and payment methods
 * through their own manager classes. insert writes the companion rows first and then the main row.
 * retrieve reads the first main row and, only when one exists, loads every row of the companion
 * tables into the returned object. delete clears all four tables, and update is delete followed by
 * insert, which keeps the main table to one row when update is the only writer. The companion
 * tables carry no link back to a user row, so they hold the items of whichever user is stored.
 */
package com.lanlaro.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanlaro.model.Branch;
import com.lanlaro.model.UserData;
import com.lanlaro.model.UserImage;
import com.lanlaro.model.UserPaymentMethod;

import java.util.List;

public class UserDataDbManager {

    private static final String TAG = UserDataDbManager.class.getSimpleName();

    /**
     * Each column constant is used by the create statement, insert and retrieve, so a change here
     * must stay consistent across all three; an already created table keeps its old columns until
     * dropTable and createTable run again.
     */
    private static final String TABLE_USER_DATA = "user_data_table";
    private static final String TABLE_PRIMARY_KEY = "_id";
    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String USER_ADDRESS = "user_address";
    private static final String USER_PHONE = "user_phone";
    private static final String USER_WEBSITE = "user_website";
    private static final String EMAIL_ADDRESS = "email_address";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";


    private static final String FB_PROFILE_URL = "fb_profile_url";
    private static final String TWITTER_PROFILE_URL = "twitter_profile_url";
    private static final String VIDEO_URL = "video_url";
    private static final String RESERVE_URL = "reserve_url";
    private static final String IS_FOOD = "is_food";
    private static final String OPENING_TIME = "opening_time";
    private static final String CLOSING_TIME = "closing_time";
    private static final String ALTER_PHONE = "alternative_phone";
    private static final String DELIVERY_METHOD = "delivery_method";
    private static final String BKASH_WALLET_NUMBER = "bKash_wallet_number";
    private static final String DELIVERY_PRICETYPE = "delivery_pricetype";
    private static final String DELIVERY_PRICE = "delivery_price";
    private static final String FLAT_RATE_PRICE = "flat_rate_price";
    private static final String FIRST_X_QUANTITY_RATE = "first_x_quantity_rate";
    private static final String EXTRA_RATE_PER_QUANTITY = "extra_rate_per_quantity";
    private static final String EXTRA_RATE_FOR_EVERY_OTHER_X = "extra_rate_for_every_other_x";
    private static final String PAYMENT_METHOD = "payment_method";
    private static final String TAX_PERCENTAGE = "tax_percentage";
    private static final String POST_SPLASH_IMAGE_URL = "post_splash_image_url";
    private static final String CURRENCY = "currency";
    private static final String PAYPAL_CURRENCY = "paypal_currency";
    private static final String ADD_TO_CART_MESSAGE = "add_to_cart_message";
    private static final String TAX_TITLE = "tax_title";
    private static final String TERMS_AND_CONDITIONS_MESSAGE = "terms_and_conditions_message";
    private static final String ADD_TO_CART = "add_to_cart";


    private static final String EMAIL_MESSAGE = "email_message";
    private static final String SUCCESSFUL_PAYMENT_EMAIL_MESSAGE = "successful_payment_email_message";
    private static final String PAYPAL_API_KEY = "paypal_api_key";


    /**
     * Every column except the autoincrement _id is declared text, so prices, coordinates, times
     * and flags are stored and read back as strings; this class does no parsing of them.
     */
    private static final String CREATE_TABLE_USER_DATA = "create table " + TABLE_USER_DATA
            + " ( " + TABLE_PRIMARY_KEY + " integer primary key autoincrement, " +
            USER_ID + " text, " +
            USER_NAME + " text, " +
            USER_ADDRESS + " text, " +
            USER_PHONE + " text, " +
            USER_WEBSITE + " text, " +
            EMAIL_ADDRESS + " text, " +
            LATITUDE + " text, " +
            LONGITUDE + " text, " +
            FB_PROFILE_URL + " text, " +
            TWITTER_PROFILE_URL + " text, " +
            VIDEO_URL + " text, " +
            RESERVE_URL + " text, " +
            IS_FOOD + " text, " +
            OPENING_TIME + " text, " +
            CLOSING_TIME + " text, " +
            ALTER_PHONE + " text, " +
            DELIVERY_METHOD + " text, " +
            BKASH_WALLET_NUMBER + " text, " +
            DELIVERY_PRICETYPE + " text, " +
            DELIVERY_PRICE + " text, " +
            FLAT_RATE_PRICE + " text, " +
            FIRST_X_QUANTITY_RATE + " text, " +
            EXTRA_RATE_PER_QUANTITY + " text, " +
            EXTRA_RATE_FOR_EVERY_OTHER_X + " text, " +
            PAYMENT_METHOD + " text, " +
            TAX_PERCENTAGE + " text, " +
            POST_SPLASH_IMAGE_URL + " text, " +
            CURRENCY + " text, " +
            PAYPAL_CURRENCY + " text, " +
            ADD_TO_CART_MESSAGE + " text, " +
            TAX_TITLE + " text, " +
            TERMS_AND_CONDITIONS_MESSAGE + " text, " +
            ADD_TO_CART + " text, " +
            EMAIL_MESSAGE + " text, " +
            SUCCESSFUL_PAYMENT_EMAIL_MESSAGE + " text, " +
            PAYPAL_API_KEY + " text);";

    /**
     * A plain create table fails if the table already exists, so call this only on a database
     * without it, such as right after dropTable.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_USER_DATA);
    }

    /**
     * Drops only the main table; the image, branch and payment method tables each have their own
     * dropTable.
     */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_DATA);
    }

    /**
     * Builds the row from the getters of userData, then writes the companion lists through their
     * managers before the main row. The three lists must be non-null, since size() is called on
     * each. Calling this without delete first adds a second main row and appends to the companion
     * tables.
     */
    public static long insert(SQLiteDatabase db, UserData userData) throws SQLException {
        ContentValues cv = new ContentValues();

        cv.put(USER_ID, userData.getUserId());
        cv.put(USER_NAME, userData.getUserName());
        cv.put(USER_ADDRESS, userData.getUserAddress());
        cv.put(USER_PHONE, userData.getUserPhone());
        cv.put(USER_WEBSITE, userData.getUserWebsite());
        cv.put(EMAIL_ADDRESS, userData.getEmailAddress());
        cv.put(LATITUDE, userData.getLatitude());
        cv.put(LONGITUDE, userData.getLongitude());

        cv.put(FB_PROFILE_URL, userData.getFbProfileUrl());
        cv.put(TWITTER_PROFILE_URL, userData.getTwitterProfileUrl());
        cv.put(VIDEO_URL, userData.getVideoUrl());
        cv.put(RESERVE_URL, userData.getReserveUrl());
        cv.put(IS_FOOD, userData.getIsFoodShop());
        cv.put(OPENING_TIME, userData.getOpeningTime());
        cv.put(CLOSING_TIME, userData.getClosingTime());
        cv.put(ALTER_PHONE, userData.getAlterPhone());
        cv.put(DELIVERY_METHOD, userData.getDeliveryMethod());
        cv.put(BKASH_WALLET_NUMBER, userData.getMerchantbKashWallet());
        cv.put(DELIVERY_PRICETYPE, userData.getDeliveryPricetype());
        cv.put(DELIVERY_PRICE, userData.getDeliveryPrice());
        cv.put(FLAT_RATE_PRICE, userData.getFlatRatePrice());
        cv.put(FIRST_X_QUANTITY_RATE, userData.getFirstXQuantityRate());
        cv.put(EXTRA_RATE_PER_QUANTITY, userData.getExtraRatePerQuantity());
        cv.put(EXTRA_RATE_FOR_EVERY_OTHER_X, userData.getExtraRateForEveryOtherX());
        cv.put(PAYMENT_METHOD, userData.getPaymentMethod());
        cv.put(TAX_PERCENTAGE, userData.getTaxPercentage());
        cv.put(POST_SPLASH_IMAGE_URL, userData.getPostSplashImageUrl());
        cv.put(CURRENCY, userData.getCurrency());
        cv.put(PAYPAL_CURRENCY, userData.getPaypalCurrency());
        cv.put(ADD_TO_CART_MESSAGE, userData.getAddToCartMessage());
        cv.put(TAX_TITLE, userData.getTaxTitle());
        cv.put(TERMS_AND_CONDITIONS_MESSAGE, userData.getTermsAndConditionsMessage());
        cv.put(ADD_TO_CART, userData.getAddToCart());
        cv.put(EMAIL_MESSAGE, userData.getEmailMessage());
        cv.put(SUCCESSFUL_PAYMENT_EMAIL_MESSAGE, userData.getSuccessfulPaymentEmailMessage());
        cv.put(PAYPAL_API_KEY, userData.getPaypalApiKey());
        
        // Each image, branch and payment method becomes one row in its own table; an empty list
        // writes nothing there.
        List<UserImage> imageList = userData.getImageList();
        int numOfImage = imageList.size();
        for(int imageIndex = 0; imageIndex < numOfImage; imageIndex++) {
            UserImageDataDbManager.insert(db, imageList.get(imageIndex));
        }
        
        List<Branch> branchList = userData.getBranchList();
        int numOfBranch = branchList.size();
        for(int branchIndex = 0; branchIndex < numOfBranch; branchIndex++) {
            UserBranchDataDbManager.insert(db, branchList.get(branchIndex));
        }
        
        List<UserPaymentMethod> pMethodList = userData.getUserPaymentMethodList();
        int numOfMethod = pMethodList.size();
        for(int methodIndex = 0; methodIndex < numOfMethod; methodIndex++) {
            UserPaymentMethodDbManager.insert(db, pMethodList.get(methodIndex));
        }

        // The returned value is the new row id from SQLiteDatabase.insert, or -1 if that insert
        // fails; it reflects only the main row, not the companion inserts, whose results are not
        // kept.
        return db.insert(TABLE_USER_DATA, null, cv);
    }

    /**
     * Returns a UserData filled from the first row the query yields, or a freshly constructed
     * UserData with no setters called when the table is empty, so the result alone does not show
     * whether anything was stored; isExist answers that.
     */
    public static UserData retrieve(SQLiteDatabase db)  throws SQLException {
        UserData userData = new UserData();

        // The query has no selection or ordering and reads all rows in whatever order SQLite
        // returns them; when only update writes, the table holds one row and the first is the only
        // one.
        Cursor c = db.query(TABLE_USER_DATA, null, null, null, null, null, null);
        if(c != null && c.getCount() > 0) {
            c.moveToFirst();

            // Each column is looked up by name on the cursor and copied into the matching setter;
            // a column stored as NULL comes back as null.
            String userId = c.getString(c.getColumnIndex(USER_ID));
            userData.setUserId(userId);

            String userName = c.getString(c.getColumnIndex(USER_NAME));
            userData.setUserName(userName);

            String userAddress = c.getString(c.getColumnIndex(USER_ADDRESS));
            userData.setUserAddress(userAddress);

            String userPhone = c.getString(c.getColumnIndex(USER_PHONE));
            userData.setUserPhone(userPhone);

            String userWebsite = c.getString(c.getColumnIndex(USER_WEBSITE));
            userData.setUserWebsite(userWebsite);

            String emailAddress = c.getString(c.getColumnIndex(EMAIL_ADDRESS));
            userData.setEmailAddress(emailAddress);

            String latitude = c.getString(c.getColumnIndex(LATITUDE));
            userData.setLatitude(latitude);

            String longitude = c.getString(c.getColumnIndex(LONGITUDE));
            userData.setLongitude(longitude);

            String fbProfileUrl = c.getString(c.getColumnIndex(FB_PROFILE_URL));
            userData.setFbProfileUrl(fbProfileUrl);

            String twitterProfileUrl = c.getString(c.getColumnIndex(TWITTER_PROFILE_URL));
            userData.setTwitterProfileUrl(twitterProfileUrl);

            String videoUrl = c.getString(c.getColumnIndex(VIDEO_URL));
            userData.setVideoUrl(videoUrl);

            String reserveUrl = c.getString(c.getColumnIndex(RESERVE_URL));
            userData.setReserveUrl(reserveUrl);

            String isFood = c.getString(c.getColumnIndex(IS_FOOD));
            userData.setIsFoodShop(isFood);

            String openingTime = c.getString(c.getColumnIndex(OPENING_TIME));
            userData.setOpeningTime(openingTime);

            String closingTime = c.getString(c.getColumnIndex(CLOSING_TIME));
            userData.setClosingTime(closingTime);

            String alterPhone = c.getString(c.getColumnIndex(ALTER_PHONE));
            userData.setAlterPhone(alterPhone);

            String deliveryMethod = c.getString(c.getColumnIndex(DELIVERY_METHOD));
            userData.setDeliveryMethod(deliveryMethod);

            String merchantbKashWallet = c.getString(c.getColumnIndex(BKASH_WALLET_NUMBER));
            userData.setMerchantbKashWallet(merchantbKashWallet);

            String deliveryPricetype = c.getString(c.getColumnIndex(DELIVERY_PRICETYPE));
            userData.setDeliveryPricetype(deliveryPricetype);

            String deliveryPrice = c.getString(c.getColumnIndex(DELIVERY_PRICE));
            userData.setDeliveryPrice(deliveryPrice);

            String flatRatePriace = c.getString(c.getColumnIndex(FLAT_RATE_PRICE));
            userData.setFlatRatePrice(flatRatePriace);

            String firstXQuantityRate = c.getString(c.getColumnIndex(FIRST_X_QUANTITY_RATE));
            userData.setFirstXQuantityRate(firstXQuantityRate);

            String extraRatePerQuantity = c.getString(c.getColumnIndex(EXTRA_RATE_PER_QUANTITY));
            userData.setExtraRatePerQuantity(extraRatePerQuantity);

            String extraRateForEveryOtherX = c.getString(c.getColumnIndex(EXTRA_RATE_FOR_EVERY_OTHER_X));
            userData.setExtraRateForEveryOtherX(extraRateForEveryOtherX);

            String paymentMethod = c.getString(c.getColumnIndex(PAYMENT_METHOD));
            userData.setPaymentMethod(paymentMethod);

            String taxPercentage = c.getString(c.getColumnIndex(TAX_PERCENTAGE));
            userData.setTaxPercentage(taxPercentage);

            String postSplashImageUrl = c.getString(c.getColumnIndex(POST_SPLASH_IMAGE_URL));
            userData.setPostSplashImageUrl(postSplashImageUrl);

            String currency = c.getString(c.getColumnIndex(CURRENCY));
            userData.setCurrency(currency);

            String paypalCurrency = c.getString(c.getColumnIndex(PAYPAL_CURRENCY));
            userData.setPaypalCurrency(paypalCurrency);

            String addToCartMessage = c.getString(c.getColumnIndex(ADD_TO_CART_MESSAGE));
            userData.setAddToCartMessage(addToCartMessage);

            String taxTitle = c.getString(c.getColumnIndex(TAX_TITLE));
            userData.setTaxTitle(taxTitle);

            String termsAndConditionsMessage = c.getString(c.getColumnIndex(TERMS_AND_CONDITIONS_MESSAGE));
            userData.setTermsAndConditionsMessage(termsAndConditionsMessage);

            String addToCart = c.getString(c.getColumnIndex(ADD_TO_CART));
            userData.setAddToCart(addToCart);

            String emailMessage = c.getString(c.getColumnIndex(EMAIL_MESSAGE));
            userData.setEmailMessage(emailMessage);

            String successfulPaymentMessage = c.getString(c.getColumnIndex(SUCCESSFUL_PAYMENT_EMAIL_MESSAGE));
            userData.setSuccessfulPaymentEmailMessage(successfulPaymentMessage);

            String paypalApiKey = c.getString(c.getColumnIndex(PAYPAL_API_KEY));
            userData.setPaypalApiKey(paypalApiKey);
            
            // Companion lists are loaded only when a main row was found, and each call reads its
            // whole table, since those rows carry no key tying them to this user.
            List<UserImage> imageList =
                    UserImageDataDbManager.retrieveUserImageList(db);
            userData.setImageList(imageList);
            
            List<Branch> branchList =
                    UserBranchDataDbManager.retrieveBranchList(db);
            userData.setBranchList(branchList);
            
            List<UserPaymentMethod> methodList =
                    UserPaymentMethodDbManager.retrievePaymentMethodList(db);
            userData.setUserPaymentMethodList(methodList);
        }

        // The cursor is closed on both the empty and filled paths before the object is returned.
        c.close();

        return userData;
    }

    /**
     * Clears the branch, image and payment method tables completely, then the main table. The
     * returned count covers only main table rows, so it is 1 after a single stored user and 0 when
     * nothing was stored.
     */
    public static int delete(SQLiteDatabase db) throws SQLException {
        UserBranchDataDbManager.deleteBranchList(db);
        UserImageDataDbManager.deleteUserImageList(db);
        UserPaymentMethodDbManager.deletePaymentMethodList(db);
        
        return db.delete(TABLE_USER_DATA, null, null);
    }

    /**
     * Replaces the stored data by deleting everything and inserting afresh, returning the new row
     * id. Because _id is an autoincrement key, ids are not reused: a user first stored with id 1
     * comes back with id 2 after one update.
     */
    public static long update(SQLiteDatabase db, UserData userData) throws SQLException {
        delete(db);
        return UserDataDbManager.insert(db, userData);
    }

    /**
     * Reports whether the main table holds at least one row, using the row count of an unfiltered
     * query. It does not look at the companion tables, so it returns false after delete and true
     * after any insert.
     */
    public static boolean isExist(SQLiteDatabase db) throws SQLException {
        boolean itemExist = false;
        
        Cursor c = db.query(TABLE_USER_DATA, null, null, null, null, null, null);
        if(c != null && c.getCount() > 0) {
            itemExist = true;
        }

        if(c != null) {
            c.close();
        }

        return itemExist;
    }
}
