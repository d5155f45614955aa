package com.melsadex.join.homed.photo;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of the album with its photos.
 */
public class ImageBucket {

    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
