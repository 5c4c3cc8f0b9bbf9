package com.lanlaro.model;

import java.io.Serializable;

/**
 * A customer's contact and address as typed in the delivery or self-collect form, or as saved
 * in the customer table. deliveryMethod is "1" for self-collect and "2" for delivery; branchId is
 * the chosen branch for self-collect and "-1" for delivery.
 */
public class Customer implements Serializable {
    /**
     * Changing this makes objects serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    /**
     * The stored text, not a boolean; compare it as a string.
     */
    private String isFbLogin;
    private String name;
    private String phone;
    private String email;
    private String formattedAddress;
    private String streetAddress;
    private String branchId;
    private String deliveryMethod;

    /**
     * Every value is stored as given; nothing is checked, trimmed or parsed.
     */
    public Customer(String id, String userId, String isFbLogin, String name, String phone,
            String email, String formattedAddress, String streetAddress, String branchId,
            String deliveryMethod) {
        super();
        this.id = id;
        this.userId = userId;
        this.isFbLogin = isFbLogin;
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.formattedAddress = formattedAddress;
        this.streetAddress = streetAddress;
        this.branchId = branchId;
        this.deliveryMethod = deliveryMethod;
    }

    public String getId() {
        return id;
    }
    public String getUserId() {
        return userId;
    }
    public String getIsFbLogin() {
        return isFbLogin;
    }
    public String getName() {
        return name;
    }
    public String getPhone() {
        return phone;
    }
    public String getEmail() {
        return email;
    }
    public String getStreetAddress() {
        return streetAddress;
    }
    public String getBranchId() {
        return branchId;
    }
    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    /**
     * The address sent with an order. The forms and the customer table give only the typed
     * street address (formattedAddress is passed as null), so that is what is returned then.
     */
    public String getFormattedAddress() {
        if (formattedAddress != null) {
            return formattedAddress;
        }
        // May itself be null when no street address was given.
        return streetAddress;
    }
}
