/*
 * Static helpers for saved customer records: name, contact details, address, branch, a login flag
 * and a type that marks delivery (2) or self collect (1). The two list methods read every row and
 * keep only the matching type in Java rather than in SQL. isThisCustomerExists checks whether a
 * row with the same details is already stored. insertCustomer adds a row, and deleteCustomer
 * removes one by its _id.
 */
package com.lanlaro.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanlaro.model.Customer;

import java.util.ArrayList;

public class CustomerDbManager {

    private static final String TAG = CustomerDbManager.class.getSimpleName();
    /**
     * Values of the type column. The column is stored as text but read back with getInt, which
     * SQLite converts, so "2" reads as 2.
     */
    private static final int METHOD_SELF_COLLECT = 1;
    private static final int METHOD_DELIVERY = 2;
    /**
     * Not final, so CREATE_TABLE_CUSTOMER_DATA is built during class initialisation in declaration
     * order. This field must stay declared above it, or the SQL would contain "null".
     */
    private static String TABLE_CUSTOMER_DATA = "customer_data_table";
    private static final String CUSTOMER_USER_ID = "user_id";
    private static final String CUSTOMER_FBLOGIN = "is_facebook";
    private static final String CUSTOMER_NAME = "customer_name";
    private static final String CUSTOMER_EMAIL = "customer_email";
    private static final String CUSTOMER_ADDRESS = "customer_address";
    private static final String CUSTOMER_PHONE = "customer_phone";
    private static final String CUSTOMER_BRANCH = "branch_name";
    private static final String TYPE = "type";

    private static final String TABLE_PRIMARY_KEY = "_id";

    /**
     * Create a table.
     *
     * @param db
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_CUSTOMER_DATA);
    }

    /**
     * Drop a existing table.
     *
     * @param db
     */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CUSTOMER_DATA);
    }

    private static final String CREATE_TABLE_CUSTOMER_DATA = "create table " + TABLE_CUSTOMER_DATA + " ( "
            + TABLE_PRIMARY_KEY + " integer primary key autoincrement, "
            + CUSTOMER_USER_ID + " text, "
            + CUSTOMER_FBLOGIN + " text, "
            + CUSTOMER_NAME + " text, "
            + CUSTOMER_EMAIL + " text, "
            + CUSTOMER_ADDRESS + " text, "
            + CUSTOMER_PHONE + " text, "
            + CUSTOMER_BRANCH + " text, "
            + TYPE + " text );";

    /**
     * Returns a new list on each call; an empty table gives an empty list.
     */
    public static ArrayList<Customer> getDeliveryCustomer(SQLiteDatabase db) {
        ArrayList<Customer> customerList = new ArrayList<Customer>();

        // No selection is passed, because the type filter is applied row by row below.
        Cursor c = db.query(TABLE_CUSTOMER_DATA, null, null, null, null, null, null, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String cId = c.getString(c.getColumnIndex(TABLE_PRIMARY_KEY));
                String cUserId = c.getString(c.getColumnIndex(CUSTOMER_USER_ID));
                String cFb = c.getString(c.getColumnIndex(CUSTOMER_FBLOGIN));
                String cName = c.getString(c.getColumnIndex(CUSTOMER_NAME));
                String cPhone = c.getString(c.getColumnIndex(CUSTOMER_PHONE));
                String cAddress = c.getString(c.getColumnIndex(CUSTOMER_ADDRESS));
                String cEmail = c.getString(c.getColumnIndex(CUSTOMER_EMAIL));
                String cBranch = c.getString(c.getColumnIndex(CUSTOMER_BRANCH));
                int cType = c.getInt(c.getColumnIndex(TYPE));

                Log.e("MARK", cName + cType);
                // Only type 2 rows are kept; the type goes back into Customer as a string, so 2
                // becomes "2".
                if (cType == METHOD_DELIVERY) {
                    Customer thisCustomer = new Customer(cId, cUserId, cFb, cName, cPhone, cEmail, null, cAddress, cBranch, "" + cType);
                    customerList.add(thisCustomer);
                }

                c.moveToNext();
            }
            c.close();

            return customerList;
        }

        c.close();
        return customerList;
    }

    public static ArrayList<Customer> getSelfCollectCustomer(SQLiteDatabase db) {
        ArrayList<Customer> customerList = new ArrayList<Customer>();

        Cursor c = db.query(TABLE_CUSTOMER_DATA, null, null, null, null, null, null, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String cId = c.getString(c.getColumnIndex(TABLE_PRIMARY_KEY));
                String cUserId = c.getString(c.getColumnIndex(CUSTOMER_USER_ID));
                String cFb = c.getString(c.getColumnIndex(CUSTOMER_FBLOGIN));
                String cName = c.getString(c.getColumnIndex(CUSTOMER_NAME));
                String cPhone = c.getString(c.getColumnIndex(CUSTOMER_PHONE));
                String cAddress = c.getString(c.getColumnIndex(CUSTOMER_ADDRESS));
                String cEmail = c.getString(c.getColumnIndex(CUSTOMER_EMAIL));
                String cBranch = c.getString(c.getColumnIndex(CUSTOMER_BRANCH));
                int cType = c.getInt(c.getColumnIndex(TYPE));

                // Same scan as getDeliveryCustomer, but it keeps the type 1 rows.
                if (cType == METHOD_SELF_COLLECT) {
                    Customer thisCustomer = new Customer(cId, cUserId, cFb, cName, cPhone, cEmail, null, cAddress, cBranch, "" + cType);
                    customerList.add(thisCustomer);
                }

                c.moveToNext();
            }
            c.close();

            return customerList;
        }

        c.close();
        return customerList;
    }

    public static boolean isThisCustomerExists(SQLiteDatabase db, Customer cus) {
        boolean isExists = false;

        Cursor c = db.query(TABLE_CUSTOMER_DATA, null, null, null, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String cName = c.getString(c.getColumnIndex(CUSTOMER_NAME));
                String cPhone = c.getString(c.getColumnIndex(CUSTOMER_PHONE));
                String cAddress = c.getString(c.getColumnIndex(CUSTOMER_ADDRESS));
                String cEmail = c.getString(c.getColumnIndex(CUSTOMER_EMAIL));
                String cBranch = c.getString(c.getColumnIndex(CUSTOMER_BRANCH));
                int cType = c.getInt(c.getColumnIndex(TYPE));

                // Matches on name, phone, email, address, type and branch; user id and login flag
                // are not compared. Every getter on cus must return non-null, or the call throws.
                // The type is compared as text, so a delivery method of "2" matches a row read as
                // 2.
                if (cus.getName().equals(cName) &&
                        cus.getPhone().equals(cPhone) &&
                        cus.getEmail().equals(cEmail) &&
                        cus.getStreetAddress().equals(cAddress) &&
                        cus.getDeliveryMethod().equals("" + cType) &&
                        cus.getBranchId().equals(cBranch)) {
                    isExists = true;
                    // Stops at the first matching row.
                    break;
                }
                c.moveToNext();
            }
            c.close();
        }

        Log.e("exists", isExists + "");
        c.close();
        return isExists;
    }


    public static long insertCustomer(SQLiteDatabase db, Customer c) {
        ContentValues values = new ContentValues();
        values.put(CUSTOMER_USER_ID, c.getUserId());
        values.put(CUSTOMER_FBLOGIN, c.getIsFbLogin());
        values.put(CUSTOMER_NAME, c.getName());
        values.put(CUSTOMER_EMAIL, c.getEmail());
        values.put(CUSTOMER_PHONE, c.getPhone());
        values.put(CUSTOMER_BRANCH, c.getBranchId());
        values.put(CUSTOMER_ADDRESS, c.getStreetAddress());
        // Stored as given; a value that SQLite does not read as 1 or 2 lands in neither list.
        values.put(TYPE, c.getDeliveryMethod());
        Log.e("mark", "inside save");
        // Returns the new _id, or -1 on error.
        return db.insert(TABLE_CUSTOMER_DATA, null, values);
    }

    public static int deleteCustomer(SQLiteDatabase db, String cId) {

        // Deletes by _id, so cId is the row's primary key; returns 0 when no row has it.
        int count = db.delete(TABLE_CUSTOMER_DATA, TABLE_PRIMARY_KEY + "= ?", new String[]{cId});
        if (count != 0) {
            Log.d(TAG, "deleted selectd cart item.");
        }
        return count;
    }
}
