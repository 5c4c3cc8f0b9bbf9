package com.lanlaro.model;

/**
 * A payment method the shop accepts; the name is shown to the user, and id "2" is bKash.
 */
public class UserPaymentMethod {
    /**
     * The id is a string, so compare it with equals, not ==.
     */
    private String id;
    private String name;

    public UserPaymentMethod(String id, String name) {
        super();
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
}
