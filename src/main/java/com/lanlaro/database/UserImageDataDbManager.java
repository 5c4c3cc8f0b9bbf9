/*
 * Stores user images as image id and URL pairs in a table of their own and reads them back as
 * UserImage objects. UserDataDbManager calls insert once per image when saving,
 * retrieveUserImageList when loading and deleteUserImageList when clearing, so this table mirrors
 * the image list of the stored user.
 */
package com.lanlaro.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanlaro.model.UserImage;

import java.util.ArrayList;
import java.util.List;

public class UserImageDataDbManager {

    private static final String TAG = UserImageDataDbManager.class.getSimpleName();

    private static final String TABLE_USER_IMAGE_DATA = "user_image_data_table";
    private static final String TABLE_PRIMARY_KEY = "_id";
    private static final String IMAGE_ID = "image_id";
    private static final String IMAGE_URL = "image_url";

    private static final String CREATE_TABLE_USER_IMAGE_DATA = "create table " + TABLE_USER_IMAGE_DATA
            + " ( " + TABLE_PRIMARY_KEY + " integer primary key autoincrement, " +
            IMAGE_ID + " text, " +
            IMAGE_URL + " text);";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_USER_IMAGE_DATA);
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_IMAGE_DATA);
    }

    /**
     * Adds one row per call with no duplicate check, so inserting the same image twice yields two
     * rows; returns the new row id, or -1 if the insert fails.
     */
    public static long insert(SQLiteDatabase db, UserImage userImage) throws SQLException {
        ContentValues cv = new ContentValues();

        cv.put(IMAGE_ID, userImage.getImageId());
        cv.put(IMAGE_URL, userImage.getImageUrl());

        return db.insert(TABLE_USER_IMAGE_DATA, null, cv);
    }

    /**
     * Walks every row in query order, building one UserImage per row from id then URL; an empty
     * table gives an empty list rather than null.
     */
    public static List<UserImage> retrieveUserImageList(SQLiteDatabase db) throws SQLException {
        List<UserImage> imageList = new ArrayList<>();

        Cursor c = db.query(TABLE_USER_IMAGE_DATA, null, null, null, null, null, null);
        if(c != null && c.getCount() > 0) {
            c.moveToFirst();
            while(!c.isAfterLast()) {

                String imageId = c.getString(c.getColumnIndex(IMAGE_ID));
                String imageUrl = c.getString(c.getColumnIndex(IMAGE_URL));
                UserImage thisImage = new UserImage(imageId, imageUrl);
                imageList.add(thisImage);

                c.moveToNext();
            }
        }

        c.close();

        return imageList;
    }

    /**
     * Deletes every row and returns how many were removed, for example 3 after three images were
     * saved.
     */
    public static int deleteUserImageList(SQLiteDatabase db) throws SQLException {
        return db.delete(TABLE_USER_IMAGE_DATA, null, null);
    }

}
