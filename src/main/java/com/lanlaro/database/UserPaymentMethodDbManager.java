/*
 * Stores payment methods as id and name pairs in their own table and turns them back into
 * UserPaymentMethod objects. UserDataDbManager drives it: one insert per method when saving the
 * user, retrievePaymentMethodList when loading and deletePaymentMethodList when clearing, so the
 * table holds the method list of the stored user.
 */
package com.lanlaro.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanlaro.model.UserPaymentMethod;

import java.util.ArrayList;
import java.util.List;

public class UserPaymentMethodDbManager {

    private static final String TAG = UserPaymentMethodDbManager.class.getSimpleName();

    /**
     * Table name shared by the create, drop, insert, query and delete statements; the payment_ID
     * column below keeps its mixed case in the schema.
     */
    private static String TABLE_USER_PAYMENT_METHOD = "user_payment_method_table";

    private static final String TABLE_PRIMARY_KEY = "_id";
    private static final String PAYMENT_ID = "payment_ID";
    private static final String NAME = "name";

    private static final String CREATE_TABLE_USER_PAYMENT_METHOD = "create table " + TABLE_USER_PAYMENT_METHOD
            + " ( " + TABLE_PRIMARY_KEY + " integer primary key autoincrement, " +
            PAYMENT_ID + " text, " +
            NAME + " text);";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_USER_PAYMENT_METHOD);
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_PAYMENT_METHOD);
    }

    /**
     * Maps getId to payment_ID and getName to name, one row per call without checking for
     * duplicates, and returns the new row id or -1 on failure.
     */
    public static long insert(SQLiteDatabase db, UserPaymentMethod paymentMethod) throws SQLException {
        ContentValues cv = new ContentValues();

        cv.put(PAYMENT_ID, paymentMethod.getId());
        cv.put(NAME, paymentMethod.getName());

        return db.insert(TABLE_USER_PAYMENT_METHOD, null, cv);
    }

    /**
     * Reads all rows in the order the query returns them, one UserPaymentMethod per row built from
     * id then name; an empty table yields an empty list.
     */
    public static List<UserPaymentMethod> retrievePaymentMethodList(SQLiteDatabase db) throws SQLException {
        List<UserPaymentMethod> paymentList = new ArrayList<>();

        Cursor c = db.query(TABLE_USER_PAYMENT_METHOD, null, null, null, null, null, null);
        if(c != null && c.getCount() > 0) {
            c.moveToFirst();
            while(!c.isAfterLast()) {

                String paymentId = c.getString(c.getColumnIndex(PAYMENT_ID));
                String name = c.getString(c.getColumnIndex(NAME));

                UserPaymentMethod thisPayment = new UserPaymentMethod(paymentId, name);
                paymentList.add(thisPayment);

                c.moveToNext();
            }
        }

        c.close();

        return paymentList;
    }

    /**
     * Removes every row regardless of content and returns the number deleted, such as 2 after two
     * methods were saved.
     */
    public static int deletePaymentMethodList(SQLiteDatabase db) throws SQLException {
        return db.delete(TABLE_USER_PAYMENT_METHOD, null, null);
    }

}
