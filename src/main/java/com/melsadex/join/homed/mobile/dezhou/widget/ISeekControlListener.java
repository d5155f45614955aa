/*
 * Declares progress updates pairing a screen and media position, plus seek begin and end.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

public interface ISeekControlListener
{
    void onProgressUpdate(int screenPosition,long mediaPosition);
    void onSeekBegin();
    void onSeekEnd();
}
