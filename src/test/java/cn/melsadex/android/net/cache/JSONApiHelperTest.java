/*
 * Runs JSONApiHelper against the local backend started by StandIn.start(). It checks three things:
 * how the cache modes reuse or refresh a stored response, that failed calls deliver null, and that
 * the global response proxy sees every answer before the listener and also on sync calls.
 */
package cn.melsadex.android.net.cache;

import static backend.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import backend.StandIn;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JSONApiHelperTest {
    private static final String LOGIN = "http://access.cabletv.example:12690/account/login";
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test needs the backend running before it makes a call.
        StandIn.start();
    }

    @After
    public void tearDown() {
        // The proxy is global, so it is cleared after each test to keep it from affecting the next
        // one.
        JSONApiHelper.setGlobalResponseProxy(null);
    }

    /**
     * Collects what the listener receives and runs the main looper until something arrives, for at
     * most 10 seconds. It returns the first value.
     */
    private String call(CallbackType type, String url, RequestParams params) {
        final List<String> got = new ArrayList<String>();
        JSONApiHelper.callJSONAPI(ctx, type, url, params, content -> got.add(content));
        await(() -> !got.isEmpty());
        return got.get(0);
    }

    private static String token(String body) throws Exception {
        return new JSONObject(body).getString("access_token");
    }

    /**
     * Each login to the backend gives a new token. Trace: ForceUpdate stores token A and
     * CacheFirst returns A. A second ForceUpdate stores a different token B, and CacheFirst now
     * returns B. NoCache gets a fresh token but leaves B stored, so the last CacheFirst still
     * returns B.
     */
    @Test
    public void cacheFirstAnswersTheStoredBodyAndForceUpdateRefreshesIt() throws Exception {
        RequestParams login = new RequestParams();
        login.put("account", "zhangsan");
        login.put("pwd", "96e79218965eb72c92a549dd5a330112");
        login.put("deviceno", "cache-test");

        String first = token(call(CallbackType.ForceUpdate, LOGIN, login));
        assertEquals(first, token(call(CallbackType.CacheFirst, LOGIN, login)));
        String second = token(call(CallbackType.ForceUpdate, LOGIN, login));
        assertNotEquals(first, second);
        assertEquals(second, token(call(CallbackType.CacheFirst, LOGIN, login)));
        assertNotEquals(second, token(call(CallbackType.NoCache, LOGIN, login)));
        assertEquals(second, token(call(CallbackType.CacheFirst, LOGIN, login)));
    }

    @Test
    public void aFailedCallGivesNull() {
        // Both an unknown API and a refused connection reach the listener as null, in both modes.
        assertNull(call(CallbackType.NoCache, "http://slave.homed.example:13160/no/such/api", null));
        assertNull(call(CallbackType.CacheFirst, "http://127.0.0.1:1/refused", null));
    }

    @Test
    public void theGlobalProxySeesATokenErrorBeforeTheListener() throws Exception {
        final List<String> seen = new ArrayList<String>();
        // Returning true here still lets the listener run afterwards, as the expected order shows.
        JSONApiHelper.setGlobalResponseProxy(new JSONApiHelper.ResponseProxy() {
            @Override
            public boolean handleResponse(String response, boolean isCache) {
                seen.add("proxy " + (response.contains("\"ret\":9021") ? 9021 : 0));
                return true;
            }
        });
        String url = "http://slave.homed.example:13160/homed/programtype/get_list?label=0&accesstoken=unknown";
        JSONApiHelper.callJSONAPI(ctx, CallbackType.ForceUpdate, url, null, content -> seen.add("listener"));
        await(() -> seen.size() == 2);
        assertEquals("[proxy 9021, listener]", seen.toString());
        // The sync call also passes through the proxy, which adds a third entry but no listener
        // entry.
        assertTrue(JSONApiHelper.syncCallJSONAPI(ctx, url, null).contains("9021"));
        assertEquals(3, seen.size());
    }
}
