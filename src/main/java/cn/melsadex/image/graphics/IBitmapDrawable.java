/*
 * Lets any object expose the Android Bitmap it draws from.
 */
package cn.melsadex.image.graphics;

import android.graphics.Bitmap;

public interface IBitmapDrawable {
	Bitmap getBitmap();
}
