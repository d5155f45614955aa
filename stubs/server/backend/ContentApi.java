/*
 * The content server of the backend stand-in (port 13160): the type tree, and purchases, which are
 * billing and always answer unpaid.
 */
package backend;

import static backend.BackendServer.CONTENT;
import static backend.BackendServer.error;
import static backend.BackendServer.ok;

import com.google.gson.JsonObject;

class ContentApi {
    static final int UNPAID = 9101;

    private final BackendServer s;

    ContentApi(BackendServer s) {
        this.s = s;
    }

    void register() {
        s.secured(CONTENT, "/homed/programtype/get_list", r -> {
            JsonObject o = ok();
            o.add("type_list", s.data.getAsJsonArray("type_list"));
            return o;
        });
        s.secured(CONTENT, "/feemanager/ordermanager/buy", r -> error(UNPAID, "not paid"));
    }
}
