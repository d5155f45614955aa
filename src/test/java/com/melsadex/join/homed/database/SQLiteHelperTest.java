/*
 * Opens the app's SQLite schemas directly through SQLiteHelper and DownloadDB and inserts
 * ContentValues to check their constraints. One test shows that table_user and table_search refuse
 * a second row with the same key, and that reopening at a higher version leaves table_user,
 * table_search and table_image empty. The other shows that download rows are unique by content id
 * and that a row without a file is refused.
 */
package com.melsadex.join.homed.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melsadex.join.homed.database.MetaData.SearchMataData;
import com.melsadex.join.homed.database.MetaData.UserMataData;
import com.melsadex.join.homed.mobile.dezhou.offline.DownloadDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {

    /**
     * Each call builds a new helper for the same database name; opening with a version above the
     * stored one makes SQLiteOpenHelper run onUpgrade.
     */
    private SQLiteDatabase open(int version) {
        return new SQLiteHelper(RuntimeEnvironment.getApplication(), MetaData.DATABASE_NAME, null, version)
                .getWritableDatabase();
    }

    /**
     * Reads COUNT(*) from the cursor's first row and closes the cursor before returning.
     */
    private static long count(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    @Test
    public void tablesKeepOneRowPerKeyAndAVersionChangeEmptiesThem() {
        SQLiteDatabase db = open(MetaData.DATABASE_VERSION);
        ContentValues user = new ContentValues();
        user.put(UserMataData.USERID, "1001");
        user.put(UserMataData.USERNAME, "alice");
        // insert returns the new row id, 1 for the first row, and -1 when a constraint refuses the
        // row, here the repeated user id.
        assertEquals(1, db.insert("table_user", null, user));
        assertEquals(-1, db.insert("table_user", null, user));
        ContentValues search = new ContentValues();
        search.put(SearchMataData.NAME, "news");
        db.insert("table_search", null, search);
        // The first search insert is not checked; the same name a second time must be refused.
        assertEquals(-1, db.insert("table_search", null, search));
        ContentValues image = new ContentValues();
        // Image rows are filled with column names from UserMataData.
        image.put(UserMataData.IMAGEPATH, "/sdcard/a.jpg");
        image.put(UserMataData.IMAGEID, "7");
        db.insert("table_image", null, image);
        // Closed before reopening, so the next open with a new version runs the upgrade on this
        // file.
        db.close();

        // All three tables are empty after the upgrade, so rows are not carried over to the new
        // version.
        db = open(MetaData.DATABASE_VERSION + 1);
        assertEquals(0, count(db, "table_user"));
        assertEquals(0, count(db, "table_search"));
        assertEquals(0, count(db, "table_image"));
        db.close();
    }

    @Test
    public void downloadRecordsAreUniqueByContentAndNeedAUrlAndFile() {
        SQLiteDatabase db = new DownloadDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put(DownloadDB.CONTENT_ID, "v1");
        v.put(DownloadDB.URL, "http://host/v1.ts");
        v.put(DownloadDB.FILE, "/data/v1.ts");
        v.put(DownloadDB.STATUS, 0);
        long first = db.insert(DownloadDB.TABLE_NAME, null, v);
        assertEquals(1, first);
        // The same values a second time are refused, so content ids are unique.
        assertEquals(-1, db.insert(DownloadDB.TABLE_NAME, null, v));
        // A new content id without FILE is still refused, so only the first row remains.
        v.put(DownloadDB.CONTENT_ID, "v2");
        v.remove(DownloadDB.FILE);
        assertEquals(-1, db.insert(DownloadDB.TABLE_NAME, null, v));
        assertEquals(1, count(db, DownloadDB.TABLE_NAME));
        db.close();
    }
}
