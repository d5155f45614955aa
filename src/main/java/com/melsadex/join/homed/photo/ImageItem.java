package com.melsadex.join.homed.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * One photo of the album. table_image stores the picked ones by imagePath.
 */
public class ImageItem {

    public String imageId;
    public String thumbnailPath;
    public String imagePath;

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * The photo for a grid cell: the system thumbnail when there is one, else the photo itself
     * scaled down. Null when neither can be read. Nothing is kept: items read back from
     * table_image are new objects each time.
     */
    public Bitmap getBitmap() {
        if (!TextUtils.isEmpty(thumbnailPath) && new File(thumbnailPath).isFile()) {
            Bitmap thumb = BitmapFactory.decodeFile(thumbnailPath);
            if (thumb != null) {
                return thumb;
            }
        }
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        try {
            return Bimp.revitionImageSize(imagePath);
        } catch (IOException e) {
            return null;
        }
    }
}
