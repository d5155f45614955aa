package com.melsadex.join.homed.mobile.dezhou.widget;

/**
 * Reports seek progress and the start and end of a seek gesture.
 */
public interface ISeekControlListener
{
    void onProgressUpdate(int progress,long movieTime);
    void onSeekBegin();
    void onSeekEnd();
}
