package com.tencent.map.b;

import android.content.Context;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the neighbouring cells of the phone; NeighboringCellLoader refreshes them on its own thread.
 */
public final class CellInfoManager
{
	TelephonyManager telephonyManager;
	final Object neighborLock = new Object();
	final List<NeighboringCellInfo> neighboringCells = new ArrayList<NeighboringCellInfo>();
	/** set while a loader runs; the loader clears it when it ends */
	volatile boolean neighborQueryRunning = false;

	public CellInfoManager(Context context)
	{
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** Starts a loader unless one is still running. */
	public void queryNeighboringCells()
	{
		synchronized (neighborLock)
		{
			if (neighborQueryRunning)
				return;
			neighborQueryRunning = true;
		}
		new NeighboringCellLoader(this).start();
	}

	/** a copy of the cells of the last query that gave a list */
	public List<NeighboringCellInfo> getNeighboringCells()
	{
		synchronized (neighborLock)
		{
			return new ArrayList<NeighboringCellInfo>(neighboringCells);
		}
	}
}
