/*
 * Stores the recent-conversation list in a per-user SQLite database, with one row per conversation
 * id and an unread counter. Each method opens the database through the same helper and runs one
 * statement. Reads build new Room objects that hold only the id and the count.
 */
package com.avoscloud.leanchatlib.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.avoscloud.leanchatlib.model.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近会话表（每个用户一个数据库）：会话 id 和未读消息数
 */
public class RoomsTable {
    private static final String ROOMS_TABLE = "rooms";
    private static final String CONVID = "convid";
    private static final String UNREAD_COUNT = "unreadcount";

    private final SQLiteOpenHelper dbHelper;

    /**
     * Package-private, so only code in this package creates it. User id abc maps to the file
     * chat_abc.db.
     */
    RoomsTable(Context context, String userId) {
        dbHelper = new SQLiteOpenHelper(context, "chat_" + userId + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // convid is the primary key, so each conversation has at most one row. A new row
                // starts with an unread count of 0.
                db.execSQL("CREATE TABLE " + ROOMS_TABLE + " (" + CONVID + " TEXT PRIMARY KEY, "
                        + UNREAD_COUNT + " INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public List<Room> selectRooms() {
        return select(null, null);
    }

    public Room selectRoomByConvId(String convid) {
        // The primary key allows at most one match, so the answer is that row or null.
        List<Room> rooms = select(CONVID + " = ?", new String[]{convid});
        return rooms.isEmpty() ? null : rooms.get(0);
    }

    private List<Room> select(String selection, String[] args) {
        List<Room> rooms = new ArrayList<Room>();
        Cursor cursor = dbHelper.getReadableDatabase().query(ROOMS_TABLE, new String[]{CONVID, UNREAD_COUNT},
                selection, args, null, null, null);
        // Columns are read by position, matching the CONVID-then-UNREAD_COUNT order of the
        // projection.
        while (cursor.moveToNext()) {
            Room room = new Room();
            room.setConversationId(cursor.getString(0));
            room.setUnreadCount(cursor.getInt(1));
            rooms.add(room);
        }
        cursor.close();
        return rooms;
    }

    public void insertRoom(String convid) {
        ContentValues values = new ContentValues();
        values.put(CONVID, convid);
        // CONFLICT_IGNORE keeps the existing row, and its unread count, when a conversation is
        // inserted again.
        dbHelper.getWritableDatabase().insertWithOnConflict(ROOMS_TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void deleteRoom(String convid) {
        dbHelper.getWritableDatabase().delete(ROOMS_TABLE, CONVID + " = ?", new String[]{convid});
    }

    public void increaseUnreadCount(String convid) {
        // The increment happens inside SQL, so the read and the write are one statement. A
        // conversation with no row is left unchanged.
        dbHelper.getWritableDatabase().execSQL("UPDATE " + ROOMS_TABLE + " SET " + UNREAD_COUNT + " = "
                + UNREAD_COUNT + " + 1 WHERE " + CONVID + " = ?", new Object[]{convid});
    }

    public void clearUnread(String convid) {
        ContentValues values = new ContentValues();
        values.put(UNREAD_COUNT, 0);
        dbHelper.getWritableDatabase().update(ROOMS_TABLE, values, CONVID + " = ?", new String[]{convid});
    }
}
