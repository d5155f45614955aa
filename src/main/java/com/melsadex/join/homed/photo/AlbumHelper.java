/*
 * Builds a list of image folders from the media store, one ImageBucket per bucket id, each holding
 * its ImageItem entries. A single shared instance keeps the content resolver from init and caches
 * the folders. getImagesBucketList loads them on first use or on refresh, reading the thumbnail
 * table first so each photo can carry its thumbnail path. init must be called before the first
 * load, or the result stays empty until a refresh.
 */
package com.melsadex.join.homed.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's photos from the media store, grouped by folder, newest first.
 */
public class AlbumHelper {

    private static AlbumHelper instance;

    private ContentResolver resolver;
    /**
     * Insertion order is kept and photos are read newest first, so folders come in the order of
     * their newest photo.
     */
    private final Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
    private boolean loaded = false;

    private AlbumHelper() {
    }

    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first context's resolver is kept; later calls do nothing.
        if (resolver == null) {
            resolver = context.getContentResolver();
        }
    }

    /**
     * The folders with their photos; read again when refresh is true or nothing was read yet.
     * Empty when init was not called or the media store cannot be read.
     */
    public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || !loaded) {
            load();
        }
        // Returns a new list each time, but the ImageBucket objects inside it are the cached ones.
        return new ArrayList<ImageBucket>(buckets.values());
    }

    private void load() {
        buckets.clear();
        // Set before the resolver check, so a load without a resolver still counts as done and
        // later calls without refresh return empty.
        loaded = true;
        if (resolver == null) {
            return;
        }
        Map<String, String> thumbnails = readThumbnails();
        String[] columns = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
        Cursor c = null;
        try {
            c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (c != null && c.moveToNext()) {
                // Indexes 0 to 3 follow the order of columns.
                String id = c.getString(0);
                String path = c.getString(1);
                // Rows without a file path are skipped.
                if (path == null) {
                    continue;
                }
                String bucketId = c.getString(2);
                ImageBucket bucket = buckets.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = c.getString(3);
                    buckets.put(bucketId, bucket);
                }
                ImageItem item = new ImageItem();
                item.setImageId(id);
                item.setImagePath(path);
                // Null when the photo has no entry in the thumbnail table.
                item.setThumbnailPath(thumbnails.get(id));
                bucket.imageList.add(item);
                // count grows together with imageList, so it equals the list size for buckets
                // built here.
                bucket.count++;
            }
        } catch (RuntimeException e) {
            // No media store (or no permission): the album is empty.
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Image id to the path of its system thumbnail. */
    @SuppressWarnings("deprecation")
    private Map<String, String> readThumbnails() {
        Map<String, String> thumbnails = new HashMap<String, String>();
        String[] columns = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
        Cursor c = null;
        try {
            c = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);
            while (c != null && c.moveToNext()) {
                // A later row for the same image id replaces the earlier path.
                thumbnails.put(c.getString(0), c.getString(1));
            }
        } catch (RuntimeException e) {
            // No thumbnails: the grid decodes the photos themselves.
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return thumbnails;
    }
}
