/*
 * Facade over one SQLite database file that forwards each call to the per-table static managers
 * with its open handle. open must be called before any other method, because it creates the helper
 * and the writable database they all use, and close releases it. ProductListAdapter, for example,
 * opens, reads user data and closes in one go. DatabaseHelper creates the tables on first use and
 * recreates them when the version changes.
 */
package com.lanlaro.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlaro.model.Customer;
import com.lanlaro.model.MyCartProduct;
import com.lanlaro.model.UserData;

import java.util.ArrayList;

public class DataBase {

    private static final String DATABASE_NAME = "starfish_db";
    /**
     * Raising this runs onUpgrade, which drops and recreates every table, so all stored data is
     * lost.
     */
    private static final int DATABASE_VERSION = 9;

    public static final String TABLE_PRIMARY_KEY = "_id";
    private static final String TAG = DataBase.class.getSimpleName();

    private Context mContext;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    public DataBase(Context ctx) {
        mContext = ctx;
    }

    /***
     * Open a database.
     *
     * @return
     * @throws SQLException
     */
    public DataBase open() throws SQLException {
        // A new helper is made on each call; pair each open with one close.
        dbHelper = new DatabaseHelper(mContext);
        db = dbHelper.getWritableDatabase();
        return this;
    }

    /***
     * Close a database.
     */
    public void close() {
        // Closes the helper and with it the handle from open; calling close before open throws
        // because dbHelper is still null.
        dbHelper.close();
    }

    public long insertOrUpdateUserData(UserData u) {
        // Chooses update when any user data row exists, and insert otherwise.
        return (isExistUserData() ? updateUserData(u) : insertUserData(u));
    }

    public long insertUserData(UserData u) {
        return UserDataDbManager.insert(db, u);
    }

    public long updateUserData(UserData u) {
        return UserDataDbManager.update(db, u);
    }

    public UserData retrieveUserData() {
        return UserDataDbManager.retrieve(db);
    }

    public Boolean isExistUserData() {
        return UserDataDbManager.isExist(db);
    }

    /***
     * Adds a new My Order into the database if it is not already in the list.
     * Otherwise the quantity will be updated.
     *
     * @param product
     * @return
     */
    public long insertOrUpdateCartProduct(MyCartProduct product) {

        long insertId = 0;

        // A cart line is identified by product id and special answer id together, so the same
        // product with another answer becomes a separate line.
        if (MyCartDbManager.isExist(db, product.getId(), product.getSpecialAnsId())) {
            MyCartDbManager.addQuantity(db, product);
            // Here the result is the product id, not a row id; the id must be a numeric string
            // ("42" gives 42), or parseLong throws.
            insertId = Long.parseLong(product.getId());
        } else {
            // For a new line, the result is whatever MyCartDbManager returns for the insert.
            insertId = MyCartDbManager.insertCartProduct(db, product);
        }

        return insertId;
    }

    public long insertCartProduct(MyCartProduct product) {
        return MyCartDbManager.insertCartProduct(db, product);
    }

    public long updateCartProduct(MyCartProduct product) {
        return MyCartDbManager.updateCartProduct(db, product);
    }

    public ArrayList<MyCartProduct> retrieveCartProductDetails() {
        return MyCartDbManager.retrieveCartProductDetails(db);
    }

    public long updateAvailability(String id, String specialAnsId, int availability) {
        return MyCartDbManager.updateAvailability(db, id, specialAnsId, availability);
    }

    public long updateQuantity(String id, String specialAnsId, int qty) {
        return MyCartDbManager.updateQuantity(db, id, specialAnsId, qty);
    }

    /***
     * Delete selected cart item
     *
     * @param id
     */
    public void deleteCartItem(String id, String specialAnsId) {
        MyCartDbManager.deleteCartItem(db, id, specialAnsId);
    }

    /***
     * Delete all cart products
     */
    public void deleteAllCartItem() {
        MyCartDbManager.deleteAllCartItem(db);
    }

    /***
     * Returns total cart products
     *
     * @return
     */
    public long cartProductItemCount() {
        return MyCartDbManager.cartProductItemCount(db);
    }

    public ArrayList<Customer> retrieveDeliveryCustomers() {
        return CustomerDbManager.getDeliveryCustomer(db);
    }

    public ArrayList<Customer> retrieveSelfCollectCustomers() {
        return CustomerDbManager.getSelfCollectCustomer(db);
    }

    public long insertCustomer(Customer customer) {
        return CustomerDbManager.insertCustomer(db, customer);
    }

    public int deleteCustomer(String customerId) {
        return CustomerDbManager.deleteCustomer(db, customerId);
    }

    public boolean isThisCustomerExists(Customer customer) {
        return CustomerDbManager.isThisCustomerExists(db, customer);
    }


    /***
     * Helper class to manage database creation and version management. It
     * creates, update and deletes a table.
     */

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context ctx) {
            super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs when the database file has no schema yet and creates all six tables in one
            // pass.
            MyCartDbManager.createTable(db);
            UserDataDbManager.createTable(db);
            UserImageDataDbManager.createTable(db);
            UserBranchDataDbManager.createTable(db);
            UserPaymentMethodDbManager.createTable(db);
            CustomerDbManager.createTable(db);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Ignores the version numbers: every upgrade drops all six tables and recreates them
            // empty through onCreate.
            MyCartDbManager.dropTable(db);
            UserDataDbManager.dropTable(db);
            UserImageDataDbManager.dropTable(db);
            UserBranchDataDbManager.dropTable(db);
            UserPaymentMethodDbManager.dropTable(db);
            CustomerDbManager.dropTable(db);
            onCreate(db);
        }
    }
}
