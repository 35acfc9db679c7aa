/*
 * Checks how server answers flow back through MAQuery and MCallback into an MStringCallback. A
 * normal answer reaches onResponse. A refusal reaches onError with the server's message and also
 * shows it as a toast. A dead session clears Global.user and starts LoginActivity. Answer records
 * whichever callback fired, and waitFor polls done() because the requests finish off the test
 * thread. The last test calls onError directly to check that the loading dialog is dismissed even
 * when the exception carries no message.
 */
package com.miderex.bx;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.lantalor.activities.LoginActivity;
import com.tellelin.framework.LoadingDialog;
import com.tellelin.framework.MAQuery;
import com.tellelin.framework.MCallback;
import com.tellelin.framework.MStringCallback;
import com.tellelin.thm.Global;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** MCallback's three branches of the server's envelope, through MAQuery against the stand-in. */
public class FrameworkTest extends AppTest {

    /**
     * Each callback stores only what it received. done becomes true once either field is set.
     */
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

    @Test
    public void answerReachesOnResponseRefusalOnErrorDeadSessionLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> u = member(company("星河科技"), "13800000001", "张三", "abc123");
        loginAs(u);
        Answer ok = new Answer();
        Global.getMessageNumber(app, ok);
        waitFor(ok::done);
        assertNull(ok.error);
        // A new member has no messages, so num is 0.
        assertEquals("0", ok.json.getJSONObject("data").getString("num"));

        Answer refused = new Answer();
        Global.signInDetail(app, "1", "no-such-record", refused);
        waitFor(refused::done);
        assertNull(refused.json);
        assertEquals("记录不存在", refused.error.getMessage());
        assertEquals("记录不存在", ShadowToast.getTextOfLatestToast());
        assertNotNull(Global.user);

        // Changing guid in the member map makes the next request count as a dead session:
        // Global.user is cleared and LoginActivity is started.
        u.put("guid", "signed-in-elsewhere");
        Answer dead = new Answer();
        Global.getMessageNumber(app, dead);
        waitFor(dead::done);
        assertNull(dead.json);
        assertNull(Global.user);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInCallsWithoutParamsStillSendTheUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        loginAs(member(company("星河科技"), "13800000001", "张三", "abc123"));
        String url = Global.URL + Global.MSG_SERVICE + "/unreadmsgnum";
        Answer plain = new Answer(), files = new Answer(), portrait = new Answer();
        // Null params are passed to each of the three entry points. The answer still carries this
        // user's count, so the logged-in user must be sent anyway.
        MAQuery.ajax(app, false, url, null, plain);
        MAQuery.ajaxwithFiles(app, false, url, null, null, files);
        MAQuery.ajaxwithFile4Portrait(app, false, url, null, "image/jpeg", null, portrait);
        for (Answer a : Arrays.asList(plain, files, portrait)) {
            waitFor(a::done);
            assertEquals("0", a.json.getJSONObject("data").getString("num"));
        }
    }

    @Test
    public void failureWithoutMessageStillClosesTheLoadingDialog() {
        LoadingDialog ld = new LoadingDialog(Robolectric.setupActivity(FragmentActivity.class));
        ld.show();
        Answer failed = new Answer();
        // The empty anonymous subclass lets MCallback be instantiated here.
        MCallback wrapped = new MCallback(failed) {
        };
        wrapped.setLd(ld);
        wrapped.onError(null, new IOException());
        assertNotNull(failed.error);
        assertFalse(ld.isShowing());
    }
}
