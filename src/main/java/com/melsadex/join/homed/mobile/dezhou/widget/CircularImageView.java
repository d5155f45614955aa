/*
 * Draws the normal image content, then draws each bitmap from setImageBitmaps clipped to a circle.
 * One bitmap fills the inscribed circle; several are shrunk to 45% of its radius and spaced evenly
 * on a ring that starts at the top.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 把几张头像拼成一个圆形组合头像（“全家”）：一张时占满整个圆，多张时沿圆周排成小圆。
 */
public class CircularImageView extends ImageView {

	private List<Bitmap> mBitmaps = new ArrayList<Bitmap>();

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageBitmaps(List<Bitmap> bitmaps) {
		// The list is copied, so later changes to the caller's list do not affect drawing until it
		// is set again.
		mBitmaps = new ArrayList<Bitmap>(bitmaps);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = mBitmaps.size();
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float r = Math.min(cx, cy);
		float small = n == 1 ? r : r * 0.45f;
		float ring = n == 1 ? 0 : r - small;
		Path clip = new Path();
		for (int i = 0; i < n; i++) {
			// Subtracting a quarter turn puts the first image at the top. With 4 images they land
			// at top, right, bottom and left, each centred 0.55 r from the middle.
			double angle = 2 * Math.PI * i / n - Math.PI / 2;
			float x = cx + (float) (ring * Math.cos(angle));
			float y = cy + (float) (ring * Math.sin(angle));
			clip.reset();
			clip.addCircle(x, y, small, Path.Direction.CW);
			int save = canvas.save();
			canvas.clipPath(clip);
			canvas.drawBitmap(mBitmaps.get(i), null, new RectF(x - small, y - small, x + small, y + small), null);
			canvas.restoreToCount(save);
		}
	}
}
