/*
 * Turns the server's catalogue JSON into read-only Product rows; there are no setters.
 * parseProductList unwraps the success object and builds one category row per entry of categories.
 * It then passes the products array, turned back into text, to parseProductArray, which builds one
 * product row per entry. For each product it asks ProductImage and SpecialAnswer to parse that
 * product's images and special_answers arrays. The two parsers treat errors differently: a failure
 * in parseProductList discards every row, while one inside parseProductArray keeps the rows
 * already built.
 */
package com.lanlaro.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row of the catalogue: either a sub-category (pType 1, tag null) or a product (pType 2).
 * Prices, weight and quantities are kept as the server's numeric text.
 */
public class Product {
    /**
     * Values of pType: category rows from parseProductList get 1 and product rows from
     * parseProductArray get 2. Nothing in the class checks pType against these two values.
     */
    private static final int TYPE_CATEGORY = 1;
    private static final int TYPE_PRODUCT = 2;

    private int pType;
    private String id;
    private String name;
    private String desc;
    private String sku;
    private String price;
    private String oldPrice;
    private String weight;
    /**
     * Null only on category rows. Product rows take their tag from optString, which always yields
     * text (empty when the key is missing), so a null test on tag tells the two kinds apart.
     */
    private String tag;
    private String generalAvailableQuantity;
    private String addToCart;
    private String specialQuestion;
    private String imageUrl;
    private String thumbImageUrl;
    /**
     * Both lists are kept as passed, not copied, so a caller that later changes the list it passed
     * in also changes this product's list.
     */
    private List<ProductImage> imageList;
    private List<SpecialAnswer> specialAnswerList;

    public Product(int pType, String id, String name, String desc, String sku, String price,
            String oldPrice, String weight, String tag, String generalAvailableQuantity,
            String addToCart, String specialQuestion, String imageUrl, String thumbImageUrl,
            List<ProductImage> imageList, List<SpecialAnswer> specialAnswerList) {
        super();
        this.pType = pType;
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.sku = sku;
        this.price = price;
        this.oldPrice = oldPrice;
        this.weight = weight;
        this.tag = tag;
        this.generalAvailableQuantity = generalAvailableQuantity;
        this.addToCart = addToCart;
        this.specialQuestion = specialQuestion;
        this.imageUrl = imageUrl;
        this.thumbImageUrl = thumbImageUrl;
        this.imageList = imageList;
        this.specialAnswerList = specialAnswerList;
    }

    /**
     * Reads success.categories and then success.products from the wrapped response, so the
     * sub-categories come first. On any JSON error it returns an empty list, never null.
     */
    public static List<Product> parseProductList(String jsonStr) {
        List<Product> productList = new ArrayList<Product>();

        try {
            JSONObject jObj = new JSONObject(jsonStr);
            // From here on jObj is the inner success object. A body without success throws, and
            // the method returns an empty list.
            jObj = jObj.getJSONObject("success");

            JSONArray categoryArray = jObj.getJSONArray("categories");
            int numOfCategory = categoryArray.length();
            for (int categoryIndex = 0; categoryIndex < numOfCategory; categoryIndex++) {
                JSONObject thisCategory = categoryArray.getJSONObject(categoryIndex);

                String id = thisCategory.optString("category_id");
                String name = thisCategory.optString("name");
                String imageUrl = thisCategory.optString("image_url");
                String thumbImageUrl = thisCategory.optString("thumbnail_image_url");

                // A category has no price, tag or stock; the null tag marks it as a category row.
                Product category = new Product(TYPE_CATEGORY, id, name, null, null, null, null,
                        null, null, null, null, null, imageUrl, thumbImageUrl,
                        new ArrayList<ProductImage>(), new ArrayList<SpecialAnswer>());
                productList.add(category);
            }

            // getJSONArray throws if products is missing, which also discards the categories
            // already added. The array is turned back into text only so that parseProductArray can
            // take it.
            JSONArray productArray = jObj.getJSONArray("products");
            productList.addAll(parseProductArray(productArray.toString()));

        } catch (JSONException e) {
            e.printStackTrace();
            // Replaces the partly filled list, so after a failure here the caller gets nothing
            // rather than the categories read so far.
            productList = new ArrayList<Product>();
        }

        return productList;
    }

    /**
     * Parses a bare array of products; an error partway through returns the products parsed
     * before it.
     */
    public static List<Product> parseProductArray(String jsonStr) {
        List<Product> productList = new ArrayList<Product>();

        try {
            // Text that is not a JSON array fails here, and the method returns an empty list.
            JSONArray productArray = new JSONArray(jsonStr);

            int numOfProduct = productArray.length();
            for (int productIndex = 0; productIndex < numOfProduct; productIndex++) {
                JSONObject thisProduct = productArray.getJSONObject(productIndex);

                // optString never throws, so a product missing any of these keys still gets a row,
                // with empty text in that field.
                String id = thisProduct.optString("product_id");
                String name = thisProduct.optString("name");
                String desc = thisProduct.optString("description");
                String sku = thisProduct.optString("sku");
                String price = thisProduct.optString("price");
                String oldPrice = thisProduct.optString("old_price");
                String weight = thisProduct.optString("weight");
                String tag = thisProduct.optString("tag");
                String generalAvailableQuantity = thisProduct.optString("general_available_quantity");
                String addToCart = thisProduct.optString("add_to_cart");
                String specialQuestion = thisProduct.optString("special_question");
                String imageUrl = thisProduct.optString("image_url");
                String thumbImageUrl = thisProduct.optString("thumbnail_image_url");

                // Unlike the fields above, images and special_answers must be present as arrays. A
                // product lacking either one stops the loop, so for [A, B without images, C] only
                // A is returned.
                JSONArray imageArray = thisProduct.getJSONArray("images");
                List<ProductImage> imageList = ProductImage.parseProductImageList(imageArray.toString());

                JSONArray answerArray = thisProduct.getJSONArray("special_answers");
                List<SpecialAnswer> specialAnswerList = SpecialAnswer.parseSpecialAnswerList(answerArray.toString());

                Product product = new Product(TYPE_PRODUCT, id, name, desc, sku, price, oldPrice,
                        weight, tag, generalAvailableQuantity, addToCart, specialQuestion,
                        imageUrl, thumbImageUrl, imageList, specialAnswerList);

                productList.add(product);
            }

        } catch (JSONException e) {
            // No reset here, unlike in parseProductList: the rows built before the failure are
            // kept and returned.
            e.printStackTrace();
        }

        return productList;
    }

    /**
     * 1 for category rows and 2 for product rows when the row was built by the parsers above.
     */
    public int getpType() {
        return pType;
    }
    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getDesc() {
        return desc;
    }
    public String getSku() {
        return sku;
    }
    public String getPrice() {
        return price;
    }
    public String getOldPrice() {
        return oldPrice;
    }
    public String getWeight() {
        return weight;
    }
    public String getTag() {
        return tag;
    }
    public String getGeneralAvailableQuantity() {
        return generalAvailableQuantity;
    }
    public String getAddToCart() {
        return addToCart;
    }
    public String getSpecialQuestion() {
        return specialQuestion;
    }
    public String getImageUrl() {
        return imageUrl;
    }
    public String getThumbImageUrl() {
        return thumbImageUrl;
    }
    public List<ProductImage> getImageList() {
        // On category rows this is an empty list, never null. On product rows it is whatever
        // ProductImage.parseProductImageList returned.
        return imageList;
    }
    public List<SpecialAnswer> getSpecialAnswerList() {
        return specialAnswerList;
    }
}
