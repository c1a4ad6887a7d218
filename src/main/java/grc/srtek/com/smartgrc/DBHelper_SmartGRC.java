/*
 * Keeps the app's registration and login data in a local SQLite file. The file is opened on the
 * first read or write call, and both tables are created on that first open. The version is fixed
 * at 1, so onCreate runs once per install and onUpgrade is not reached. The tables are keyed only
 * by _id: inserts add rows, and each delete method empties its whole table.
 */
package grc.srtek.com.smartgrc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for smartgrc_app.sqlite, which keeps the registration key row and the logged-in user's
 * row. Values are stored as the callers hand them (encrypted text, IsPER as "true"/"false").
 * The ifXEmpty methods answer true when a row exists, as Splash_Activity reads them.
 */
public class DBHelper_SmartGRC extends SQLiteOpenHelper {

    private static final String DB_NAME = "smartgrc_app.sqlite";
    private static final String REG_KEY_TB = "REG_KEY_TB";
    private static final String USER_TB = "USER_TB";

    public DBHelper_SmartGRC(Context context) {
        // No cursor factory is passed (null), so SQLite's default cursors are used. Version 1
        // together with DB_NAME decides whether onCreate or onUpgrade runs.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + REG_KEY_TB + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, URL TEXT, Version TEXT, Domain TEXT, IsPER TEXT)");
        db.execSQL("CREATE TABLE " + USER_TB + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Username TEXT, Password TEXT, Domain TEXT, Token TEXT, UserId TEXT, IsPER TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean ifRegKeyEmpty() {
        // queryNumEntries runs a COUNT over the whole table. Any row count above zero gives true,
        // whether there is one row or several.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), REG_KEY_TB) > 0;
    }

    public Cursor getRegKeyInfo() {
        // There is no selection, so every row is returned. The projection order puts URL at index
        // 0 through IsPER at index 3. The caller owns the cursor and closes it.
        return getReadableDatabase().query(REG_KEY_TB, new String[]{"URL", "Version", "Domain", "IsPER"}, null, null, null, null, null);
    }

    public void deleteRegKey() {
        // A null where clause deletes every row in the table.
        getWritableDatabase().delete(REG_KEY_TB, null, null);
    }

    public void insertRegKey(String pURL, String pVersion, String pDomain, String pIsPER) {
        ContentValues lValues = new ContentValues();
        lValues.put("URL", pURL);
        lValues.put("Version", pVersion);
        lValues.put("Domain", pDomain);
        lValues.put("IsPER", pIsPER);
        // Each call adds a new row and replaces nothing, so two calls leave two rows, and
        // getRegKeyInfo returns both.
        getWritableDatabase().insert(REG_KEY_TB, null, lValues);
    }

    public boolean ifConfigEmpty() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), USER_TB) > 0;
    }

    public Cursor getUserInfo() {
        // Column indexes in the cursor follow this projection: Username 0, Password 1, Domain 2,
        // Token 3, UserId 4.
        return getReadableDatabase().query(USER_TB, new String[]{"Username", "Password", "Domain", "Token", "UserId"}, null, null, null, null, null);
    }

    public void deleteUser() {
        getWritableDatabase().delete(USER_TB, null, null);
    }

    public void insertUser(String pUserName, String pPassword, String pDomain, String pToken, String pUserId, String pIsPER) {
        ContentValues lValues = new ContentValues();
        lValues.put("Username", pUserName);
        lValues.put("Password", pPassword);
        lValues.put("Domain", pDomain);
        lValues.put("Token", pToken);
        lValues.put("UserId", pUserId);
        lValues.put("IsPER", pIsPER);
        getWritableDatabase().insert(USER_TB, null, lValues);
    }
}
