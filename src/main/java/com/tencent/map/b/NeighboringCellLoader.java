/*
 * Runs one neighboring-cell query on its own thread: it asks the owner's TelephonyManager for
 * neighbor cells, replaces the owner's shared list under neighborLock, then clears
 * neighborQueryRunning.
 */
package com.tencent.map.b;

import android.telephony.NeighboringCellInfo;

import java.util.List;

final class NeighboringCellLoader extends Thread
{
  private CellInfoManager owner;

  NeighboringCellLoader(CellInfoManager paramManager)
  {
	  super();
	  this.owner = paramManager;
  }

  @Override
  public final void run()
  {
	  if (owner.telephonyManager != null)
	  {
		  List<NeighboringCellInfo> localList = owner.telephonyManager.getNeighboringCellInfo();
		  synchronized (owner.neighborLock)
		  {
			  // A null result keeps the previous list unchanged.
			  if (localList != null)
			  {
				  owner.neighboringCells.clear();
				  owner.neighboringCells.addAll(localList);
			  }
		  }
	  }
	  // Cleared on both paths, including when there is no TelephonyManager.
	  owner.neighborQueryRunning = false;
  }
}
