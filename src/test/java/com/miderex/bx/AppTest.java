package com.miderex.bx;

import android.os.Looper;

import com.lantalor.entities.User;
import com.miderex.bx.backend.Backend;
import com.miderex.bx.backend.Store;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.framework.utils.MD5Util;
import com.tellelin.thm.Global;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend stand-in is up before the app (Global) starts, and each
 * test starts from an empty stand-in and no logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static Backend backend;
    private static OkHttpClient plain;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.get();
    }

    @Before
    public void cleanState() {
        backend.store.reset();
        Global.clearUser();
    }

    /** Runs the main looper (where answers arrive) until cond holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A top enterprise as companyRegist leaves it (its hours 09:00 / 18:00). */
    public static Map<String, String> company(String entname) {
        Store s = backend.store;
        Map<String, String> e = new HashMap<>();
        String oid = s.nextId("e");
        e.put("enterpriseoid", oid);
        e.put("entname", entname);
        e.put("parent", "");
        e.put("topenterpriseoid", oid);
        e.put("address", entname + "路1号");
        e.put("entlong", "116.40");
        e.put("entlat", "39.90");
        e.put("amstarttime", "09:00");
        e.put("pmstarttime", "18:00");
        s.enterprises.add(e);
        return e;
    }

    /** A member of an enterprise or department, with password (plain) stored as the app sends it. */
    public static Map<String, String> member(Map<String, String> dept, String phone, String name, String password) {
        Store s = backend.store;
        Map<String, String> u = new HashMap<>();
        u.put("useroid", s.nextId("u"));
        u.put("guid", "");
        u.put("memid", phone);
        u.put("memname", name);
        u.put("password", MD5Util.MD5(MD5Util.MD5(password)));
        u.put("enterpriseoid", dept.get("enterpriseoid"));
        u.put("positiondscr", "");
        u.put("iconimageurl", "");
        u.put("memtype", "1");
        s.users.add(u);
        return u;
    }

    /** Makes u the app's logged-in user, with a live session, as a login answer would. */
    public static User loginAs(Map<String, String> u) {
        try {
            u.put("guid", Store.newGuid());
            User user = JsonUtils.parse2Obj(backend.store.userJson(u).toString(), User.class);
            Global.setUserInstance(user);
            return user;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets every answer through edit, until plainAnswers runs (at the latest when the test ends). */
    public static void answers(Consumer<JSONObject> edit) {
        if (plain == null) {
            plain = OkHttpUtils.getInstance().getOkHttpClient();
        }
        ReflectionHelpers.setField(OkHttpUtils.getInstance(), "client", plain.newBuilder().addInterceptor(chain -> {
            Response r = chain.proceed(chain.request());
            try {
                JSONObject jo = new JSONObject(r.body().string());
                edit.accept(jo);
                return r.newBuilder().body(ResponseBody.create(r.body().contentType(), jo.toString())).build();
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }).build());
    }

    @After
    public void plainAnswers() {
        if (plain != null) {
            ReflectionHelpers.setField(OkHttpUtils.getInstance(), "client", plain);
            plain = null;
        }
    }
}
