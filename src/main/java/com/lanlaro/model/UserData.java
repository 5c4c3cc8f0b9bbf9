/*
 * Holds the shop-wide settings as one mutable bean in which each field has a plain getter and
 * setter. Nothing is computed, parsed or checked, and the class keeps no other state. Each value
 * is set through its own setter, so an object filled only partly shows nulls in the fields not yet
 * set. Numeric, time, coordinate and flag values all stay text, and any conversion falls to the
 * code that reads them. The three lists are held by reference, not copied.
 */
package com.lanlaro.model;

import java.util.List;

/**
 * The shop's settings as sent by get_user_data and kept in user_data_table. Every value is the
 * server's text; fields stay null until set, so a null userId means no data has been loaded.
 */
public class UserData {
    private String userId;
    private String userName;
    private String userAddress;
    private String userPhone;
    private String userWebsite;
    private String emailAddress;
    /**
     * Coordinates are text. Turning them into numbers with Double.parseDouble throws
     * NumberFormatException on non-numeric text and NullPointerException while the field is still
     * null.
     */
    private String latitude;
    private String longitude;
    private String fbProfileUrl;
    private String twitterProfileUrl;
    private String videoUrl;
    private String reserveUrl;
    /**
     * A text flag, not a boolean, so readers must compare strings. The class puts no limit on the
     * values it accepts; the same holds for addToCart.
     */
    private String isFoodShop;
    /**
     * Opening and closing times are kept exactly as sent; no format is checked or parsed here.
     */
    private String openingTime;
    private String closingTime;
    private String alterPhone;
    private String deliveryMethod;
    private String merchantbKashWallet;
    /**
     * These delivery pricing values are text as well. A price worked out from them needs each one
     * parsed first, and a null means that setter was never called.
     */
    private String deliveryPricetype;
    private String deliveryPrice;
    private String flatRatePrice;
    private String firstXQuantityRate;
    private String extraRatePerQuantity;
    private String extraRateForEveryOtherX;
    private String paymentMethod;
    /**
     * Percentage text of the kind TaxDetails takes, such as "5". Once passed there, a non-numeric
     * or null value throws when getTaxAmount parses it.
     */
    private String taxPercentage;
    /**
     * If this is handed to ImageLoader.DisplaySplashImage, a null value leaves the image view as
     * it was rather than clearing it.
     */
    private String postSplashImageUrl;
    private String currency;
    private String paypalCurrency;
    private String addToCartMessage;
    private String taxTitle;
    private String termsAndConditionsMessage;
    private String addToCart;
    private String emailMessage;
    private String successfulPaymentEmailMessage;
    private String paypalApiKey;
    /**
     * The lists stay null until their setters run, so readers need a null check rather than
     * relying on an empty list.
     */
    private List<UserImage> imageList;
    private List<Branch> branchList;
    private List<UserPaymentMethod> userPaymentMethodList;

    /**
     * Every field starts null; no constructor takes values.
     */
    public UserData() {
        super();
    }

    public String getUserId() {
        return userId;
    }
    /**
     * Setting this back to null makes the object read as unloaded under the null-userId rule,
     * whatever the other fields still hold.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAddress() {
        return userAddress;
    }
    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public String getUserPhone() {
        return userPhone;
    }
    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserWebsite() {
        return userWebsite;
    }
    public void setUserWebsite(String userWebsite) {
        this.userWebsite = userWebsite;
    }

    public String getEmailAddress() {
        return emailAddress;
    }
    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getLatitude() {
        return latitude;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getFbProfileUrl() {
        return fbProfileUrl;
    }
    public void setFbProfileUrl(String fbProfileUrl) {
        this.fbProfileUrl = fbProfileUrl;
    }

    public String getTwitterProfileUrl() {
        return twitterProfileUrl;
    }
    public void setTwitterProfileUrl(String twitterProfileUrl) {
        this.twitterProfileUrl = twitterProfileUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getReserveUrl() {
        return reserveUrl;
    }
    public void setReserveUrl(String reserveUrl) {
        this.reserveUrl = reserveUrl;
    }

    public String getIsFoodShop() {
        return isFoodShop;
    }
    public void setIsFoodShop(String isFoodShop) {
        this.isFoodShop = isFoodShop;
    }

    public String getOpeningTime() {
        return openingTime;
    }
    public void setOpeningTime(String openingTime) {
        this.openingTime = openingTime;
    }

    public String getClosingTime() {
        return closingTime;
    }
    public void setClosingTime(String closingTime) {
        this.closingTime = closingTime;
    }

    public String getAlterPhone() {
        return alterPhone;
    }
    public void setAlterPhone(String alterPhone) {
        this.alterPhone = alterPhone;
    }

    public String getDeliveryMethod() {
        return deliveryMethod;
    }
    /**
     * Accepts any text, including null; nothing in this class links it to the delivery price
     * fields.
     */
    public void setDeliveryMethod(String deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    public String getMerchantbKashWallet() {
        return merchantbKashWallet;
    }
    public void setMerchantbKashWallet(String merchantbKashWallet) {
        this.merchantbKashWallet = merchantbKashWallet;
    }

    public String getDeliveryPricetype() {
        return deliveryPricetype;
    }
    public void setDeliveryPricetype(String deliveryPricetype) {
        this.deliveryPricetype = deliveryPricetype;
    }

    public String getDeliveryPrice() {
        return deliveryPrice;
    }
    public void setDeliveryPrice(String deliveryPrice) {
        this.deliveryPrice = deliveryPrice;
    }

    public String getFlatRatePrice() {
        return flatRatePrice;
    }
    public void setFlatRatePrice(String flatRatePrice) {
        this.flatRatePrice = flatRatePrice;
    }

    public String getFirstXQuantityRate() {
        return firstXQuantityRate;
    }
    public void setFirstXQuantityRate(String firstXQuantityRate) {
        this.firstXQuantityRate = firstXQuantityRate;
    }

    public String getExtraRatePerQuantity() {
        return extraRatePerQuantity;
    }
    public void setExtraRatePerQuantity(String extraRatePerQuantity) {
        this.extraRatePerQuantity = extraRatePerQuantity;
    }

    public String getExtraRateForEveryOtherX() {
        return extraRateForEveryOtherX;
    }
    public void setExtraRateForEveryOtherX(String extraRateForEveryOtherX) {
        this.extraRateForEveryOtherX = extraRateForEveryOtherX;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }
    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getTaxPercentage() {
        return taxPercentage;
    }
    public void setTaxPercentage(String taxPercentage) {
        this.taxPercentage = taxPercentage;
    }

    public String getPostSplashImageUrl() {
        return postSplashImageUrl;
    }
    public void setPostSplashImageUrl(String postSplashImageUrl) {
        this.postSplashImageUrl = postSplashImageUrl;
    }

    public String getCurrency() {
        return currency;
    }
    /**
     * currency and paypalCurrency are separate fields, so setting one leaves the other as it was.
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPaypalCurrency() {
        return paypalCurrency;
    }
    public void setPaypalCurrency(String paypalCurrency) {
        this.paypalCurrency = paypalCurrency;
    }

    public String getAddToCartMessage() {
        return addToCartMessage;
    }
    public void setAddToCartMessage(String addToCartMessage) {
        this.addToCartMessage = addToCartMessage;
    }

    public String getTaxTitle() {
        return taxTitle;
    }
    public void setTaxTitle(String taxTitle) {
        this.taxTitle = taxTitle;
    }

    public String getTermsAndConditionsMessage() {
        return termsAndConditionsMessage;
    }
    public void setTermsAndConditionsMessage(String termsAndConditionsMessage) {
        this.termsAndConditionsMessage = termsAndConditionsMessage;
    }

    public String getAddToCart() {
        return addToCart;
    }
    public void setAddToCart(String addToCart) {
        this.addToCart = addToCart;
    }

    public String getEmailMessage() {
        return emailMessage;
    }
    public void setEmailMessage(String emailMessage) {
        this.emailMessage = emailMessage;
    }

    public String getSuccessfulPaymentEmailMessage() {
        return successfulPaymentEmailMessage;
    }
    public void setSuccessfulPaymentEmailMessage(String successfulPaymentEmailMessage) {
        this.successfulPaymentEmailMessage = successfulPaymentEmailMessage;
    }

    public String getPaypalApiKey() {
        return paypalApiKey;
    }
    public void setPaypalApiKey(String paypalApiKey) {
        this.paypalApiKey = paypalApiKey;
    }

    public List<UserImage> getImageList() {
        return imageList;
    }
    /**
     * Stores the reference itself, so later changes to the passed list show through getImageList,
     * and changes made through the getter reach the caller's list.
     */
    public void setImageList(List<UserImage> imageList) {
        this.imageList = imageList;
    }

    public List<Branch> getBranchList() {
        return branchList;
    }
    /**
     * Kept as given, including null, which getBranchList then returns.
     */
    public void setBranchList(List<Branch> branchList) {
        this.branchList = branchList;
    }

    public List<UserPaymentMethod> getUserPaymentMethodList() {
        return userPaymentMethodList;
    }
    /**
     * Same sharing as the other list setters: the object keeps the caller's list, not a copy.
     */
    public void setUserPaymentMethodList(List<UserPaymentMethod> userPaymentMethodList) {
        this.userPaymentMethodList = userPaymentMethodList;
    }
}
