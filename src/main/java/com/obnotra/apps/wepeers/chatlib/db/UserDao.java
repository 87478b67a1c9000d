/*
 * Stores chat contacts in a SQLite table named users, with one row per user name and columns for
 * nick and avatar.
 */
package com.obnotra.apps.wepeers.chatlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obnotra.apps.wepeers.chatlib.domain.User;

import java.util.List;

/**
 * Keeps the chat contacts in a local database.
 */
public class UserDao extends SQLiteOpenHelper {

    public UserDao(Context context) {
        // The database is named contacts.db at version 1, and onCreate builds the table the first
        // time it is opened.
        super(context, "contacts.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // username is the primary key, so one row exists per user name.
        db.execSQL("CREATE TABLE users (username TEXT PRIMARY KEY, nick TEXT, avatar TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveContactList(List<User> contactList) {
        SQLiteDatabase db = getWritableDatabase();
        // Every row is deleted first, so after the save the table holds exactly the given list.
        db.delete("users", null, null);
        for (User user : contactList) {
            ContentValues values = new ContentValues();
            values.put("username", user.getUsername());
            values.put("nick", user.getNick());
            values.put("avatar", user.getAvatar());
            // replace overwrites a row with the same username, so if the list has a name twice,
            // the last entry wins.
            db.replace("users", null, values);
        }
    }
}
