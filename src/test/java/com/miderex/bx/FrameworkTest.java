package com.miderex.bx;

import android.app.Application;
import android.content.Intent;

import com.lantalor.activities.LoginActivity;
import com.tellelin.framework.MStringCallback;
import com.tellelin.thm.Global;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** MCallback's three branches of the server's envelope, through MAQuery against the stand-in. */
public class FrameworkTest extends AppTest {

    static class Answer extends MStringCallback {
        JSONObject json;
        Exception error;

        @Override
        public void onResponse(JSONObject response) {
            json = response;
        }

        @Override
        public void onError(Call call, Exception e) {
            error = e;
        }

        boolean done() {
            return json != null || error != null;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void successReachesOnResponse() throws Exception {
        loginAs(member(company("星河科技"), "13800000001", "张三", "abc123"));
        Answer answer = new Answer();
        Global.getMessageNumber(app, answer);
        waitFor(answer::done);
        assertNull(answer.error);
        assertEquals("0", answer.json.getJSONObject("data").getString("num"));
    }

    @Test
    public void refusalReachesOnErrorWithServerMessage() {
        loginAs(member(company("星河科技"), "13800000001", "张三", "abc123"));
        Answer answer = new Answer();
        Global.signInDetail(app, "1", "no-such-record", answer);
        waitFor(answer::done);
        assertNull(answer.json);
        assertEquals("记录不存在", answer.error.getMessage());
        assertEquals("记录不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deadSessionLogsOutAndOpensLogin() {
        Map<String, String> u = member(company("星河科技"), "13800000001", "张三", "abc123");
        loginAs(u);
        u.put("guid", "signed-in-elsewhere");
        Answer answer = new Answer();
        Global.getMessageNumber(app, answer);
        waitFor(answer::done);
        assertNull(answer.json);
        assertNull(Global.user);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
