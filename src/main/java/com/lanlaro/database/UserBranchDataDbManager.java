/*
 * Stores branch records (branch id, user id, address and coordinates) in a SQLite table through
 * static helpers that each take an open SQLiteDatabase. createTable must have run before insert,
 * retrieveBranchList or deleteBranchList. Rows are only ever added one at a time, read back all
 * together, or cleared all at once.
 */
package com.lanlaro.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanlaro.model.Branch;

import java.util.ArrayList;
import java.util.List;

public class UserBranchDataDbManager {

    private static final String TABLE_USER_BRANCH_DATA = "user_branch_data_table";
    private static final String TABLE_PRIMARY_KEY = "_id";
    private static final String BRANCH_ID = "branch_id";
    private static final String USER_ID = "user_id";
    private static final String ADDRESS = "address";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    /**
     * Every column except _id is text, so latitude and longitude are kept as strings exactly as
     * the Branch supplies them.
     */
    private static final String CREATE_TABLE_USER_BRANCH_DATA = "create table "
            + TABLE_USER_BRANCH_DATA + " ( " + TABLE_PRIMARY_KEY
            + " integer primary key autoincrement, " + BRANCH_ID + " text, " + USER_ID
            + " text, " + ADDRESS + " text, " + LATITUDE + " text, " + LONGITUDE + " text);";

    private static final String TAG = UserBranchDataDbManager.class.getSimpleName();


    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_USER_BRANCH_DATA);
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_BRANCH_DATA);
    }

    /**
     * Writes one row and returns the new row id, or -1 if the insert fails. Nothing checks for an
     * existing branch id, so repeated inserts create duplicate rows.
     */
    public static long insert(SQLiteDatabase db, Branch branch) throws SQLException {

        ContentValues cv = new ContentValues();

        cv.put(BRANCH_ID, branch.getBranchId());
        cv.put(USER_ID, branch.getUserId());
        cv.put(ADDRESS, branch.getAddress());
        cv.put(LATITUDE, branch.getLatitude());
        cv.put(LONGITUDE, branch.getLongitude());

        return db.insert(TABLE_USER_BRANCH_DATA, null, cv);
    }

    /**
     * Reads every row in query order into Branch objects and returns an empty list, not null, when
     * the table has no rows.
     */
    public static List<Branch> retrieveBranchList(SQLiteDatabase db) throws SQLException {
        List<Branch> branchList = new ArrayList<>();

        Cursor c = db.query(TABLE_USER_BRANCH_DATA, null, null, null, null, null, null);

        if(c != null && c.getCount() > 0) {
            c.moveToFirst();

            while(!c.isAfterLast()) {
                String branchId = c.getString(c.getColumnIndex(BRANCH_ID));
                String userId = c.getString(c.getColumnIndex(USER_ID));
                String address = c.getString(c.getColumnIndex(ADDRESS));
                String latitude = c.getString(c.getColumnIndex(LATITUDE));
                String longitude = c.getString(c.getColumnIndex(LONGITUDE));

                // The _id column is not read, so the returned Branch objects carry no row key.
                Branch thisBranch = new Branch(branchId, userId, address, latitude, longitude);

                branchList.add(thisBranch);

                c.moveToNext();
            }
        }

        c.close();

        return branchList;
    }

    /**
     * Deletes every row and returns how many were removed; 0 means the table was already empty.
     */
    public static int deleteBranchList(SQLiteDatabase db) throws SQLException {
        return db.delete(TABLE_USER_BRANCH_DATA, null, null);
    }
}
