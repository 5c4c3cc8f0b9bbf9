package com.lanlaro.model;

/**
 * One of the shop's images from get_user_data, as stored in the user image table.
 */
public class UserImage {
    private String imageId;
    private String imageUrl;

    /**
     * Both values are kept as given; nothing here checks them for null or empty.
     */
    public UserImage(String imageId, String imageUrl) {
        super();
        this.imageId = imageId;
        this.imageUrl = imageUrl;
    }

    public String getImageId() {
        return imageId;
    }
    public String getImageUrl() {
        return imageUrl;
    }
}
