package backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.dezhou.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: the backend stand-in, and waiting for work that ends on the main thread. */
public class StandIn {

    public static void start() {
        BackendServer.start();
    }

    /** Logs in over the account API and keeps the answer in the prefs as LoginActivity does. */
    public static void login(String user, String pwd, String deviceno) {
        start();
        JsonObject o = call("http://access.cable.example:12690/account/login?deviceno=" + deviceno + "&devicetype=3"
                + "&accounttype=2&isforce=1&account=" + user + "&pwd=" + OperationUtils.getMD5(pwd));
        SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("homed", 0);
        p.edit().putInt("login", 1).putString("username", user).putString("userid", o.get("user_id").getAsString())
                .putInt("homeid", o.get("home_id").getAsInt()).putInt("deviceid", o.get("device_id").getAsInt())
                .putString("access_token", o.get("access_token").getAsString())
                .putInt("is_super_user", o.get("is_super_user").getAsInt()).commit();
        Config.init(RuntimeEnvironment.getApplication(), p);
    }

    /** Calls the backend stand-in directly; $token stands for the logged-in access token. */
    public static JsonObject call(String url) {
        try (InputStream in = new URL(url.replace("$token", Config.access_token)).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
