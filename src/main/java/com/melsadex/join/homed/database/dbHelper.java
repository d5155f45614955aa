/*
 * Stores and reads three kinds of records (search terms, users and images) in one writable SQLite
 * database, opened through SQLiteHelper with the name and version from MetaData. Callers usually
 * get the shared instance from getInstance, which builds it once and keeps it in a static field
 * until closeDB closes the connection and clears that field. Most writes first run a rawQuery on
 * the key column and use its row count to choose between insert and update, or to decide whether a
 * delete happens. Reads copy each cursor row into a SearchData, userInfo or ImageItem object, then
 * close the cursor before returning.
 */
package com.melsadex.join.homed.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melsadex.join.homed.photo.ImageItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class dbHelper {
    SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SQLiteDatabase database;
    private SQLiteHelper sqliteHelper;
    /**
     * Shared instance handed out by getInstance; it is null before the first call and again after
     * closeDB.
     */
    private static dbHelper dbhelper = null;
    private static Context ctx = null;

    /**
     * Opens the database at once, so constructing this object does disk work. SQLiteHelper creates
     * or upgrades the schema when needed. Because the constructor is public, code can also build
     * separate instances beside the shared one.
     */
    public dbHelper(Context context) {
        sqliteHelper = new SQLiteHelper(context, MetaData.DATABASE_NAME, null,
                MetaData.DATABASE_VERSION);
        database = sqliteHelper.getWritableDatabase();
        ctx = context;
    }

    /**
     * Creates the shared instance only when none exists. While one exists, the context passed on
     * later calls is not used.
     */
    public static dbHelper getInstance(Context context) {
        if (dbhelper == null) {
            ctx = context;
            dbhelper = new dbHelper(context);
        }
        return dbhelper;
    }

    public void closeDB() {
        if (database != null)
        {
            database.close();
        }
        // Dropping the static reference makes the next getInstance open a fresh connection instead
        // of returning this closed one.
        dbhelper = null;
    }

    /**
     * Deletes every row of the named table and returns false only when SQLite throws SQLException,
     * for example when no such table exists. The name is joined into the statement text, because
     * placeholders cannot bind identifiers.
     */
    public Boolean clear(String table_name) {
        String sql = "DELETE FROM " + table_name;
        try {
            database.execSQL(sql);
        } catch (SQLException ex) {
            return false;
        }
        return true;
    }

    /********************************************** get serach history info *****************************************************/
    public Boolean clearSerachData() {
        // Same as clear(String) with the search table fixed.
        String sql = "DELETE FROM table_search";
        try {
            database.execSQL(sql);
        } catch (SQLException ex) {
            return false;
        }
        return true;
    }
    /**
     * Removes every search row whose name equals the item's name. The count query lets the delete
     * be skipped when nothing matches.
     */
    public void deleteSearchData(SearchData item){
        String sql = "select * from table_search where "
                + MetaData.SearchMataData.NAME + " = ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(item.getName())});
        if (c.getCount() != 0) {
            String whereClause = MetaData.SearchMataData.NAME + "=?";
            database.delete("table_search", whereClause, new String[]{String.valueOf(item.getName())});
        }
        if (c != null) {
            c.close();
        }
    }
    public void insertSerachData(SearchData item){
        // Because all rows with this name were just removed, the query below finds no rows, so the
        // term is always written by insert as a fresh row. A repeated search therefore ends up as
        // one new row rather than an updated old one.
        deleteSearchData(item);
        String sql = "select * from table_search where "
                + MetaData.SearchMataData.NAME + " = ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(item.getName())});
        ContentValues contentValues = getContentValues(item);
        if (c.getCount() == 0) {
            database.insert("table_search", null, contentValues);
        } else {
            database.update("table_search", contentValues, MetaData.SearchMataData.NAME + "=?",
                    new String[]{item.getName()});
        }
        if (c != null) {
            c.close();
        }
    }
    /**
     * Pages through the search rows with LIMIT and OFFSET. For example, count 10 and offset 20
     * skip the first 20 rows SQLite yields and return at most the next 10. Only the name column is
     * copied into each SearchData.
     */
    public List<SearchData> getAllSearchData(int count, int offset) {
        String sql = "select * from table_search desc" + " limit "
                + count + " offset "+ offset;
        Cursor c = database.rawQuery(sql, null);
        List<SearchData> list = new ArrayList<SearchData>();
        // An empty table, or an offset past the end, gives an empty list, never null.
        while (c != null && c.moveToNext()) {
            SearchData item = new SearchData();
            item.setName(c.getString(c.getColumnIndexOrThrow(MetaData.SearchMataData.NAME)));
            list.add(item);
        }
        if (c != null) {
            c.close();
        }
        return list;
    }
    /**
     * count(*) always yields exactly one row, so 0 is returned either for an empty table or when
     * no cursor came back.
     */
    public long getSearchDataCount() {
        long count = 0;
        String sql = "select count(*) from table_search";
        Cursor c = database.rawQuery(sql, null);
        if (c != null && c.moveToFirst()) {
            count = c.getLong(0);
        }
        if (c != null) {
            c.close();
        }
        return count;
    }
    /********************************************** get userinfo common functions *****************************************************/
    private ContentValues getContentValues(userInfo item){
        // Maps every userInfo field to its column, including the login type, state and length
        // integers. insertUser uses the same values for both its insert and its update branch.
        ContentValues values = new ContentValues();
        values.put(MetaData.UserMataData.USERID, item.getUserid());
        values.put(MetaData.UserMataData.USERNAME, item.getUsername());
        values.put(MetaData.UserMataData.PASSWORD, item.getPwd());
        values.put(MetaData.UserMataData.HOMEID, item.getHomeID());
        values.put(MetaData.UserMataData.ICONURL, item.getIconURL());
        values.put(MetaData.UserMataData.LASTLOGIN, item.getLastlogin());
        values.put(MetaData.UserMataData.LOGINTYPE, item.getLogintype());
        values.put(MetaData.UserMataData.LOGINSTATE, item.getState());
        values.put(MetaData.UserMataData.LENGTH, item.getLength());
        return values;
    }

    private ContentValues getContentValues(SearchData item){
        // A search row has only the name column, so this is all insertSerachData writes.
        ContentValues values = new ContentValues();
        values.put(MetaData.SearchMataData.NAME, item.getName());
        return values;
    }
    /**
     * Upsert keyed on USERID. When no row has this id, a new row is inserted; otherwise all mapped
     * columns of the matching rows are overwritten with the item's values.
     */
    public void insertUser(userInfo item) {
        System.out.println(  "=======insert========  ");
        String sql = "select * from table_user where "
                + MetaData.UserMataData.USERID + " = ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(item.getUserid())});
        ContentValues contentValues = getContentValues(item);
        if (c.getCount() == 0) {
            database.insert("table_user", null, contentValues);
        } else {
            database.update("table_user", contentValues, MetaData.UserMataData.USERID + "=?",
                    new String[]{item.getUserid()});
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Returns false when no row has this id, and true after deleting the matching rows.
     */
    public Boolean deleteUser(String userid) {
        String sql = "select * from table_user where "
                + MetaData.UserMataData.USERID + " = ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(userid)});
        Boolean b = true;
        if (c.getCount() == 0) {
            b = false;
        } else {
            String whereClause = MetaData.UserMataData.USERID + "=?";
            database.delete("table_user", whereClause, new String[]{userid});
        }
        if (c != null) {
            c.close();
        }
        return b;
    }

    /**
     * Empties the user table; it differs from clear(String) only in having the table name fixed.
     */
    public Boolean clear() {
        String sql = "DELETE FROM table_user";
        try {
            database.execSQL(sql);
        } catch (SQLException ex) {
            return false;
        }
        return true;
    }

    /**
     * Looks up a user by id and returns null when no row matches. If several rows share the id,
     * only the first row the cursor yields is read.
     */
    public userInfo getUser(String userid) {
        userInfo item = null;
        String sql = "select * from table_user where "
                + MetaData.UserMataData.USERID + " = ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(userid)});
        // moveToNext on a fresh cursor moves to its first row, so this condition fails for an
        // empty result and item stays null.
        if (c != null && c.moveToNext()) {
            item = new userInfo();
            item.setUserid(c.getString(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.USERID)));
            item.setUsername(c.getString(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.USERNAME)));
            item.setLastlogin(c.getString(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.LASTLOGIN)));
            item.setHomeID(c.getString(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.HOMEID)));
            item.setIconURL(c.getString(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.ICONURL)));
            item.setPwd(c.getString(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.PASSWORD)));
            item.setLogintype(c.getInt(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.LOGINTYPE)));
            item.setState(c.getInt(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.LOGINSTATE)));
            item.setLength(c.getInt(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.LENGTH)));
        }
        if (c != null) {
            c.close();
        }
        return item;
    }

    /**
     * Same column-by-column copy as getUser, but matched on USERNAME. When names repeat, the first
     * matching row wins.
     */
    public userInfo getUserByName(String username) {
        userInfo item = null;
        String sql = "select * from table_user where "
                + MetaData.UserMataData.USERNAME + " = ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(username)});
        if (c != null && c.moveToNext()) {
            item = new userInfo();
            item.setUserid(c.getString(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.USERID)));
            item.setUsername(c.getString(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.USERNAME)));
            item.setLastlogin(c.getString(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.LASTLOGIN)));
            item.setHomeID(c.getString(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.HOMEID)));
            item.setIconURL(c.getString(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.ICONURL)));
            item.setPwd(c.getString(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.PASSWORD)));
            item.setLogintype(c.getInt(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.LOGINTYPE)));
            item.setState(c.getInt(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.LOGINSTATE)));
            item.setLength(c.getInt(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.LENGTH)));
        }
        if (c != null) {
            c.close();
        }
        return item;
    }

    /**
     * The where(1=1) condition matches every row, so this returns all users, or an empty list when
     * the table is empty.
     */
    public List<userInfo> getAllUser() {
        String sql = "select * from table_user where(1=1)";
        Cursor c = database.rawQuery(sql, null);
        List<userInfo> userList = new ArrayList<userInfo>();
        while (c != null && c.moveToNext()) {
            userInfo item = new userInfo();
            item.setUserid(c.getString(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.USERID)));
            item.setUsername(c.getString(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.USERNAME)));
            item.setLastlogin(c.getString(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.LASTLOGIN)));
            item.setHomeID(c.getString(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.HOMEID)));
            item.setIconURL(c.getString(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.ICONURL)));
            item.setPwd(c.getString(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.PASSWORD)));
            item.setLogintype(c.getInt(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.LOGINTYPE)));
            item.setState(c.getInt(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.LOGINSTATE)));
            item.setLength(c.getInt(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.LENGTH)));
            userList.add(item);
        }
        if (c != null) {
            c.close();
        }
        return userList;
    }
    /********************************************** get database photo info *****************************************************/
    private ContentValues getContentValues(ImageItem item){
        // Image columns are named by constants in UserMataData. imageId is read straight from the
        // field, while the two paths go through getters.
        ContentValues values = new ContentValues();
        values.put(MetaData.UserMataData.IMAGEID, item.imageId);
        values.put(MetaData.UserMataData.IMAGEPATH, item.getImagePath());
        values.put(MetaData.UserMataData.THUMBNAILPATH, item.getThumbnailPath());
        return values;
    }
    /**
     * Upsert keyed on image path. The lookup uses getImagePath() but the update's where clause
     * uses the imagePath field, so both must hold the same value for the right row to be updated.
     */
    public void insertImage(ImageItem item) {
        String sql = "select * from table_image where "
                + MetaData.UserMataData.IMAGEPATH + " = ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(item.getImagePath())});
        ContentValues contentValues = getContentValues(item);
        if (c.getCount() == 0) {
            database.insert("table_image", null, contentValues);
        } else {
            database.update("table_image", contentValues, MetaData.UserMataData.IMAGEPATH + "=?",
                    new String[]{item.imagePath});
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Returns false when no row has this path, and true after deleting every row that has it.
     */
    public Boolean deleteImage(String path) {
        String sql = "select * from table_image where "
                + MetaData.UserMataData.IMAGEPATH + " = ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(path)});
        Boolean b = true;
        if (c.getCount() == 0) {
            b = false;
        } else {
            String whereClause = MetaData.UserMataData.IMAGEPATH + "=?";
            database.delete("table_image", whereClause, new String[]{path});
        }
        if (c != null) {
            c.close();
        }
        return b;
    }

    /**
     * Returns null when the path is unknown. Otherwise it returns an ImageItem filled from the
     * first matching row with its id, thumbnail path and image path.
     */
    public ImageItem getImage(String path) {
        ImageItem item = null;
        String sql = "select * from table_image where "
                + MetaData.UserMataData.IMAGEPATH + " = ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(path)});
        if (c != null && c.moveToNext()) {
            item = new ImageItem();
            item.setImageId(c.getString(c.getColumnIndexOrThrow(MetaData.UserMataData.IMAGEID)));
            item.setThumbnailPath(c.getString(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.THUMBNAILPATH)));
            item.setImagePath(c.getString(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.IMAGEPATH)));
        }
        if (c != null) {
            c.close();
        }
        return item;
    }

    /**
     * Loads every image row into a new list in cursor order, giving an empty list for an empty
     * table.
     */
    public List<ImageItem> getAllImage() {
        String sql = "select * from table_image where(1=1)";
        Cursor c = database.rawQuery(sql, null);
        List<ImageItem> imageList = new ArrayList<ImageItem>();
        while (c != null && c.moveToNext()) {
            ImageItem item = new ImageItem();
            item.setImageId(c.getString(c.getColumnIndexOrThrow(MetaData.UserMataData.IMAGEID)));
            item.setThumbnailPath(c.getString(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.THUMBNAILPATH)));
            item.setImagePath(c.getString(c
                    .getColumnIndexOrThrow(MetaData.UserMataData.IMAGEPATH)));
            imageList.add(item);
        }
        if (c != null) {
            c.close();
        }
        return imageList;
    }

    /**
     * Mirrors getSearchDataCount for the image table: the single count(*) row gives the total, or
     * 0 when the table is empty.
     */
    public long getImageCount() {
        long count = 0;
        String sql = "select count(*) from table_image";
        Cursor c = database.rawQuery(sql, null);
        if (c != null && c.moveToFirst()) {
            count = c.getLong(0);
        }
        if (c != null) {
            c.close();
        }
        return count;
    }
}
