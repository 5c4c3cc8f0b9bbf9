/*
 * Keeps shopping-cart lines in a SQLite table through static helpers that each take an open
 * SQLiteDatabase; createTable must have run before any read or write, and dropTable removes the
 * table. Rows are found by the product id text and, when one is given, the special answer id. A
 * null special answer id leaves that column out of the filter, so every row of that product is
 * matched. Quantity is stored as decimal text and parsed back to a number in addQuantity and
 * cartProductItemCount, so callers must keep it integer text.
 */
package com.lanlaro.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanlaro.model.MyCartProduct;

import java.util.ArrayList;

public class MyCartDbManager {

    private static final String TABLE_CART_PRODUCT = "cart_product_table";
    private static final String TABLE_PRIMARY_KEY = "_id";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String QUANTITY = "quantity";
    private static final String WEIGHT = "weight";
    private static final String ITEM_CODE = "item_code";
    private static final String SPECIAL_QUESTION_TEXT = "special_question_text";
    private static final String SPECIAL_ANS_ID = "special_ans_id";
    private static final String SPECIAL_ANS_TEXT = "special_ans_text";
    private static final String SPECIAL_ANS_SUB_SKU = "special_ans_sub_sku";
    private static final String IMAGE_URL = "image_url";
    private static final String THUMBNAIL_IMAGE_URL = "thumbnail_image_url";
    private static final String PRICE = "price";
    private static final String OLD_PRICE = "old_price";
    private static final String AVAILABILITY = "availability";
    private static final String PRODUCT_TAG = "tag";

    /**
     * Every column except the autoincrement _id and availability is text, so prices and quantity
     * are stored as strings. There is no unique constraint, so the same product id and special
     * answer can be inserted more than once; isExist lets callers check before inserting.
     */
    private static final String CREATE_TABLE_CART_PRODUCT = "create table "
            + TABLE_CART_PRODUCT + " ( " + TABLE_PRIMARY_KEY
            + " integer primary key autoincrement, " + ID + " text, " + NAME + " text, "
            + QUANTITY + " text, " + WEIGHT + " text, " + ITEM_CODE + " text, "
            + SPECIAL_QUESTION_TEXT + " text, " + SPECIAL_ANS_ID + " text, "
            + SPECIAL_ANS_TEXT + " text, " + SPECIAL_ANS_SUB_SKU + " text, "
            + IMAGE_URL + " text, " + THUMBNAIL_IMAGE_URL + " text, "
            + PRICE + " text, " + OLD_PRICE + " text, " + AVAILABILITY + " integer, "
            + PRODUCT_TAG + " text);";

    private static final String TAG = MyCartDbManager.class.getSimpleName();


    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_CART_PRODUCT);
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CART_PRODUCT);
    }

    /**
     * Copies every product field into a new row and returns SQLiteDatabase.insert's result: the
     * new row id, or -1 if the insert fails. The product's own primary key is not written; SQLite
     * assigns _id.
     */
    public static long insertCartProduct(SQLiteDatabase db, MyCartProduct myCartProduct) throws SQLException {

        ContentValues cv = new ContentValues();
        cv.put(ID, myCartProduct.getId());
        cv.put(NAME, myCartProduct.getName());
        cv.put(QUANTITY, myCartProduct.getQty());
        cv.put(WEIGHT, myCartProduct.getWeight());
        cv.put(ITEM_CODE, myCartProduct.getItemCode());
        cv.put(SPECIAL_QUESTION_TEXT, myCartProduct.getSpecialQuestionText());
        cv.put(SPECIAL_ANS_ID, myCartProduct.getSpecialAnsId());
        cv.put(SPECIAL_ANS_TEXT, myCartProduct.getSpecialAnswerText());
        cv.put(SPECIAL_ANS_SUB_SKU, myCartProduct.getSpecialAnswerSubSku());
        cv.put(IMAGE_URL, myCartProduct.getImageUrl());
        cv.put(THUMBNAIL_IMAGE_URL, myCartProduct.getThumbnailImageUrl());
        cv.put(PRICE, myCartProduct.getUnitPrice());
        cv.put(OLD_PRICE, myCartProduct.getUnitOldPrice());
        cv.put(AVAILABILITY, myCartProduct.getAvailability());
        cv.put(PRODUCT_TAG, myCartProduct.getTag());

        return db.insert(TABLE_CART_PRODUCT, null, cv);

    }

    /**
     * Refreshes only price, old price and tag. The match is on product id alone, so every row of
     * that product changes whatever its special answer. It returns the number of rows changed,
     * which is 0 when the id is absent.
     */
    public static long updateCartProduct(SQLiteDatabase db, MyCartProduct myCartProduct) throws SQLException {

        ContentValues cv = new ContentValues();
        cv.put(PRICE, myCartProduct.getUnitPrice());
        cv.put(OLD_PRICE, myCartProduct.getUnitOldPrice());
        cv.put(PRODUCT_TAG, myCartProduct.getTag());

        return db.update(TABLE_CART_PRODUCT, cv, ID + "= ?",
                new String[] {myCartProduct.getId()});
    }

    /**
     * Returns true when at least one row matches.
     */
    public static boolean isExist(SQLiteDatabase db, String pId, String specialAnsId) throws SQLException {

        Cursor c;
        boolean itemExist = false;

        // With a null special answer id the answer column is left out of the filter, so any row of
        // that product counts as a match.
        if(specialAnsId == null) {
            c = db.query(TABLE_CART_PRODUCT, null, ID + "= ?",
                    new String[] {pId}, null, null, null);

        } else {
            c = db.query(TABLE_CART_PRODUCT, null, ID + "= ? AND "
                            + SPECIAL_ANS_ID + "= ?",
                    new String[] {pId, specialAnsId}, null, null, null);
        }

        // The cursor is only used for its row count and is closed before returning.
        if(c != null && c.getCount() > 0) {
            itemExist = true;
        }
        if(c != null) {
            c.close();
        }
        return itemExist;
    }

    /**
     * Overwrites the stored quantity rather than adding to it; for example, 4 is written as "4".
     * It uses the same null-answer rule as isExist and returns the number of rows changed.
     */
    public static long updateQuantity(SQLiteDatabase db, String pId, String specialAnsId, int qty) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(QUANTITY, "" + qty);

        if(specialAnsId == null) {
            return db.update(TABLE_CART_PRODUCT, cv, ID + "= ?",
                    new String[]{pId});
        } else {
            return db.update(TABLE_CART_PRODUCT, cv, ID + "= ? AND "
                            + SPECIAL_ANS_ID + "= ?",
                    new String[]{pId, specialAnsId});
        }
    }

    /**
     * Adds the incoming quantity to the stored one. For example, stored "3" and getQty() "2" are
     * parsed as 3 and 2, and "5" is written back. If no row matches, previousQty stays 0 and the
     * update changes nothing and returns 0, so a row must already exist.
     */
    public static int addQuantity(SQLiteDatabase db, MyCartProduct myCartProduct) throws SQLException {

        Cursor c;
        int previousQty = 0;

        if(myCartProduct.getSpecialAnsId() == null) {
            c = db.query(TABLE_CART_PRODUCT, null, ID + "= ?",
                    new String[] {myCartProduct.getId()}, null, null, null);
        } else {
            c = db.query(TABLE_CART_PRODUCT, null, ID + "= ? AND "
                            + SPECIAL_ANS_ID + "= ?",
                    new String[] {myCartProduct.getId(), myCartProduct.getSpecialAnsId()},
                    null, null, null);
        }

        if(c != null && c.getCount() > 0) {
            c.moveToFirst();
            // Only the first matching row is read. A stored quantity that is not a whole number
            // makes parseInt throw NumberFormatException.
            previousQty = Integer.parseInt(c.getString(c.getColumnIndex(QUANTITY)));
        }
        c.close();

        Log.d("PPPP", "previous qty = "+previousQty);

        // The incoming getQty() must also be integer text, or parseInt throws.
        int newQtyToAdd = Integer.parseInt(myCartProduct.getQty());
        String latestQty = String.valueOf(previousQty + newQtyToAdd);

        ContentValues cv = new ContentValues();
        cv.put(QUANTITY, latestQty);

        if(myCartProduct.getSpecialAnsId() == null) {
            return db.update(TABLE_CART_PRODUCT, cv, ID + "= ?",
                    new String[]{myCartProduct.getId()});
        } else {
            return db.update(TABLE_CART_PRODUCT, cv, ID + "= ? AND "
                            + SPECIAL_ANS_ID + "= ?",
                    new String[]{myCartProduct.getId(), myCartProduct.getSpecialAnsId()});
        }

    }

    /**
     * Builds one MyCartProduct per row in query order, passing _id as text as the first
     * constructor argument. It returns null, not an empty list, when the table has no rows, so
     * callers must check for null.
     */
    public static ArrayList<MyCartProduct> retrieveCartProductDetails(SQLiteDatabase db) throws SQLException {

        ArrayList<MyCartProduct> myCartProductList = new ArrayList<>();

        Cursor c = db.query(TABLE_CART_PRODUCT, null, null, null, null, null, null);

        if(c != null && c.getCount() > 0) {
            c.moveToFirst();

            while(!c.isAfterLast()) {

                String productPrimaryId = c.getString(c.getColumnIndex(TABLE_PRIMARY_KEY));
                String pId = c.getString(c.getColumnIndex(ID));
                String productName = c.getString(c.getColumnIndex(NAME));
                String quantity = c.getString(c.getColumnIndex(QUANTITY));
                String weight = c.getString(c.getColumnIndex(WEIGHT));
                String productItemCode = c.getString(c.getColumnIndex(ITEM_CODE));
                String specialQuestion = c.getString(c.getColumnIndex(SPECIAL_QUESTION_TEXT));
                String selectedSpecialAnsId = c.getString(c.getColumnIndex(SPECIAL_ANS_ID));
                String selectedSpecialAnsText = c.getString(c.getColumnIndex(SPECIAL_ANS_TEXT));
                String selectedSpecialAnsSubSku = c.getString(c.getColumnIndex(SPECIAL_ANS_SUB_SKU));
                String imageURL = c.getString(c.getColumnIndex(IMAGE_URL));
                String thumbnailImageUrl = c.getString(c.getColumnIndex(THUMBNAIL_IMAGE_URL));
                String unitPrice = c.getString(c.getColumnIndex(PRICE));
                String unitOldPrice = c.getString(c.getColumnIndex(OLD_PRICE));
                // Availability is read with getInt to match its integer column.
                int availability = c.getInt(c.getColumnIndex(AVAILABILITY));
                String tag = c.getString(c.getColumnIndex(PRODUCT_TAG));

                MyCartProduct thisProd = new MyCartProduct(productPrimaryId, pId, productName,
                        quantity, weight, productItemCode, specialQuestion, selectedSpecialAnsId,
                        selectedSpecialAnsText, selectedSpecialAnsSubSku, imageURL, thumbnailImageUrl,
                        unitPrice, unitOldPrice, availability, tag);

                myCartProductList.add(thisProd);
                // Advancing here ends the loop once the cursor moves past the last row.
                c.moveToNext();
            }
            c.close();
            return myCartProductList;

        } else {
            c.close();
            return null;
        }
    }

    /**
     * Sets the integer availability value on matching rows, with the same null-answer rule as the
     * other lookups; returns the number of rows changed.
     */
    public static long updateAvailability(SQLiteDatabase db, String pId, String specialAnsId, int availability) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(AVAILABILITY, availability);

        if(specialAnsId == null) {
            return db.update(TABLE_CART_PRODUCT, cv, ID + "= ?",
                    new String[]{pId});
        } else {
            return db.update(TABLE_CART_PRODUCT, cv, ID + "= ? AND "
                            + SPECIAL_ANS_ID + "= ?",
                    new String[]{pId, specialAnsId});
        }
    }

    /**
     * Deletes matching rows. The deleted count only decides whether a debug line is logged;
     * nothing is returned to the caller.
     */
    public static void deleteCartItem(SQLiteDatabase db, String pId, String specialAnsId) throws SQLException {
        int count;
        if(specialAnsId == null) {
            count = db.delete(TABLE_CART_PRODUCT, ID + "= ?", new String[] {pId});
        } else {
            count = db.delete(TABLE_CART_PRODUCT, ID + "= ? AND "
                            + SPECIAL_ANS_ID + "= ?",
                    new String[]{pId, specialAnsId});
        }
        if(count != 0) {
            Log.d(TAG, "deleted selectd cart item.");
        }
    }

    /**
     * Removes every row but keeps the table.
     */
    public static void deleteAllCartItem(SQLiteDatabase db) {
        db.delete(TABLE_CART_PRODUCT, null, null);
    }

    /**
     * Sums the quantity column over all rows, so the result counts units rather than lines: rows
     * holding "2" and "3" give 5. On an empty table moveToFirst fails, isAfterLast is true at
     * once, and 0 is returned.
     */
    public static long cartProductItemCount(SQLiteDatabase db) throws  SQLException {

        long result = 0;

        Cursor c = db.query(TABLE_CART_PRODUCT, null, null, null, null, null, null);
        if(c != null) {
            c.moveToFirst();
            while(!c.isAfterLast()) {
                // Each stored quantity must be integer text; otherwise Long.parseLong throws
                // NumberFormatException and the count is aborted.
                long quantity = Long.parseLong(c.getString(c.getColumnIndex(QUANTITY)));
                result = result + quantity;
                c.moveToNext();
            }
        }
        c.close();
        return result;
    }
}
