/*
 * Checks that CellInfoManager's neighbouring-cell query keeps its last list when the telephony
 * manager returns null. The test swaps in a TelephonyManager subclass that answers with the answer
 * field. query waits up to about 5 s for neighborQueryRunning to clear after
 * queryNeighboringCells, since the query finishes asynchronously.
 */
package com.tencent.map.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CellInfoManagerTest {

    private List<NeighboringCellInfo> answer;

    private void query(CellInfoManager manager) throws InterruptedException {
        manager.queryNeighboringCells();
        for (int i = 0; i < 500 && manager.neighborQueryRunning; i++)
            Thread.sleep(10);
    }

    @Test
    public void loaderKeepsTheLastListWhenTheQueryGivesNone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CellInfoManager manager = new CellInfoManager(app);
        // Assigning the field directly replaces the system telephony manager, so
        // getNeighboringCellInfo returns whatever answer holds at the moment of the query.
        manager.telephonyManager = new TelephonyManager(app) {
            @Override
            public List<NeighboringCellInfo> getNeighboringCellInfo() {
                return answer;
            }
        };
        NeighboringCellInfo cell = new NeighboringCellInfo(-70, 4711);
        answer = Collections.singletonList(cell);
        query(manager);
        assertEquals(answer, manager.getNeighboringCells());

        // A null answer must leave the previous one-cell list in place and the running flag
        // cleared.
        answer = null;
        query(manager);
        assertEquals(Collections.singletonList(cell), manager.getNeighboringCells());
        assertTrue(!manager.neighborQueryRunning);
    }
}
