/*
 * A SeekBar that draws small white squares over the bar at marked fractions of its width. setDots
 * copies the given fractions. After the normal SeekBar drawing, onDraw fills one 10 px square for
 * each fraction, centred vertically at x = width × fraction.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class HProgressBar extends SeekBar {


    public HProgressBar(Context context) {
        super(context);
        initPaint();

    }

    public HProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();

    }

    public HProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();

    }

    private Paint mPaint;
    private float[] dots = null;

    /**
     * @param datas   绘制的点的数据
     */
    public void setDots(float[] datas){
        // Copies the array, so later changes made by the caller do not affect drawing; a null
        // array throws here, and no redraw is requested.
        dots = new float[datas.length];
        for(int i = 0;i < datas.length;i++){
            dots[i] = datas[i];
        }
    }
    @SuppressLint("DrawAllocation")
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制标记点
        int w = getWidth();  //获取进度条的宽度
        int h = getHeight(); //获取进度条的高度

        if(dots != null){
            for(int i = 0;i < dots.length;i++){
                // For example, a fraction of 0.5 on a 400 × 40 bar draws from x 200 to 210 and y
                // 15 to 25, so each square starts at its point rather than being centred on it.
                Rect rect = new Rect((int)(w * dots[i]),h/2 -5 ,(int)(w * dots[i]+10),h/2 + 5);
                canvas.drawRect(rect,mPaint);
            }
        }
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);//实心
    }
}
