/*
 * Static helpers for a table of alarm reminders, each row holding a notification id and a reminder
 * time as text. Callers pass an already open SQLiteDatabase. createTable and dropTable manage the
 * schema, and the other methods insert rows, list them all, and delete or test rows by
 * notification id.
 */
package com.lanlaro.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanlaro.model.AlarmInfo;

import java.util.ArrayList;

public class AlarmDataDbManager {

    private static final String TABLE_ALARM_DATA = "alarm_data_table";

    private static final String NOTIFICATION_ID = "notif_id";
    private static final String REMINDER_TIME = "reminder_time";

    private static final String TABLE_PRIMARY_KEY = "_id";

    private static final String TAG = AlarmDataDbManager.class.getSimpleName();

    /***
     * Create a table.
     *
     * @param db
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_ALARM_DATA);
    }

    /***
     * Drop a existing table.
     *
     * @param db
     */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALARM_DATA);
    }

    /**
     * Nothing is unique except _id, so the same notification id can be stored more than once.
     */
    private static final String CREATE_TABLE_ALARM_DATA = "create table " + TABLE_ALARM_DATA + " ( "
            + TABLE_PRIMARY_KEY + " integer primary key autoincrement, "
            + NOTIFICATION_ID + " text,"
            + REMINDER_TIME + " text );";

    // ---insert an alarm entry into the database---

    public static long insertAlarmData(SQLiteDatabase db, String notificationId, String reminderTime) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(NOTIFICATION_ID, notificationId);
        cv.put(REMINDER_TIME, reminderTime);
        // Returns the new row id, or -1 if SQLite reports an error.
        return db.insert(TABLE_ALARM_DATA, null, cv);
    }

    public static ArrayList<AlarmInfo> retrieveAlarm(SQLiteDatabase db) {

        ArrayList<AlarmInfo> alarmList = new ArrayList<AlarmInfo>();

        // Reads all rows and all columns, with no ordering; an empty table gives an empty list.
        Cursor c = db.query(TABLE_ALARM_DATA, null, null, null, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            while (!c.isAfterLast()) {
                String notificationId = c.getString(c.getColumnIndex(NOTIFICATION_ID));
                String reminderTime = c.getString(c.getColumnIndex(REMINDER_TIME));

                AlarmInfo thisAlarmInfo = new AlarmInfo(notificationId, reminderTime);
                alarmList.add(thisAlarmInfo);
                c.moveToNext();
            }
        }
        c.close();
        return alarmList;
    }

    public static int deleteAlarmItem(SQLiteDatabase db, String notificationId) throws SQLException {

        // Deletes every row with this notification id and returns how many were removed: 2 after
        // two inserts of the same id, 0 when none match.
        int count = db.delete(TABLE_ALARM_DATA, NOTIFICATION_ID + "= ?", new String[]{notificationId});
        if (count != 0) {
            Log.d(TAG, "deleted selectd alarm item.");
        }
        return count;
    }

    public static boolean isExist(SQLiteDatabase db, String notificationId) throws SQLException {

        boolean itemExist = false;
        Cursor c = db.query(TABLE_ALARM_DATA, null, NOTIFICATION_ID + "=?", new String[]{notificationId}, null, null, null);
        // True when at least one row matches; the cursor is closed either way.
        if (c != null && c.getCount() > 0) {
            itemExist = true;
        }
        if (c != null) {
            c.close();
        }
        return itemExist;
    }
}
