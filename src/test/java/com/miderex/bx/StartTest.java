/*
 * Starts the app from its splash screen and checks where that leads on a first and a later start,
 * then opens every activity the manifest declares. startApp builds the splash screen, advances the
 * main looper by its 2 s delay and returns whatever intent was started. The later-start test shows
 * that the first start leaves state behind that sends the second start to login. extrasFor
 * supplies, by simple class name, the extras that each screen's callers pass, and
 * everyDeclaredScreenOpens drains network calls and the looper after each screen so that responses
 * do not reach the next one.
 */
package com.miderex.bx;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrizo.ui.MBitmap;
import com.lantalor.activities.LoginActivity;
import com.lantalor.activities.SplashActivity2;
import com.lantalor.entities.User;
import com.miderex.bx.acts.NewbieActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import androidx.viewpager.widget.ViewPager;

import okhttp3.Dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start from the manifest's launcher, and every declared screen opening. */
public class StartTest extends AppTest {

    /** Starts the launcher, runs its 2 s delay, and gives the screen it opened. */
    static Intent startApp() {
        Activity splash = Robolectric.buildActivity(SplashActivity2.class).setup().get();
        // idleFor moves the main looper clock ahead by 2 s, so the splash screen's delayed work
        // runs and starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Returns null when the delay starts nothing.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsGuideWhoseThirdPageOpensLogin() {
        Intent next = startApp();
        assertEquals(NewbieActivity.class.getName(), next.getComponent().getClassName());

        NewbieActivity guide = Robolectric.buildActivity(NewbieActivity.class, next).setup().get();
        // Idling lets the pager build its pages and the indicator row before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = guide.findViewById(R.id.viewPager);
        // There are three guide pages and one indicator child for each of them.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) guide.findViewById(R.id.viewGroup)).getChildCount());
        // This jumps to the last page without animation; the pager then holds that page and its
        // neighbour as children.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View third = null;
        // Every child must be an ImageView with a drawable, and only the child with a click
        // listener is taken as the third page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            assertNotNull(((ImageView) page).getDrawable());
            if (page.hasOnClickListeners()) {
                third = page;
            }
        }
        // Nothing is started before the click, so swiping alone never leaves the guide.
        assertNull(shadowOf(guide).getNextStartedActivity());
        third.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterStartWithoutSavedLoginOpensLogin() {
        // The first start's result is thrown away; only the state it leaves behind matters for the
        // second start.
        startApp();
        Intent next = startApp();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The extras that each screen's callers give it. */
    static Intent extrasFor(String name, Map<String, String> company, String url) {
        Intent i = new Intent();
        // The switch uses the simple name after the last dot, so "a.b.SignInDetail" matches
        // "SignInDetail".
        switch (name.substring(name.lastIndexOf('.') + 1)) {
            case "AddNumberActivity": return i.putExtra("eid", company.get("enterpriseoid"));
            case "ChooseCopyActivity": return i.putExtra("list", new ArrayList<User>()).putExtra("type", "signNotelist");
            case "ChooseCopyForCommon": return i.putExtra("id", company.get("enterpriseoid")).putExtra("type", "commonList").putExtra("list", new ArrayList<User>());
            case "ChooseCopyInFrame": return i.putExtra("id", company.get("enterpriseoid")).putExtra("list", new ArrayList<User>());
            case "ChoosePeople": case "ChoosePeopleForCommon": return i.putExtra("add", "people1").putExtra("type", "signList");
            case "DailyDayActivity": return i.putExtra("flag", "D");
            case "DailyDetailActivity": return i.putExtra("flag", "1").putExtra("id", "none").putExtra("type", "D");
            case "Draft_DailyDayActivity": return i.putExtra("flag", "D").putExtra("hoid", "none");
            case "ETPayWebViewActivity": case "WebViewActivity4HD": return i.putExtra("title", "服务协议").putExtra("url", url);
            case "ImageDetailsActivity": return i.putStringArrayListExtra("imageUrls", new ArrayList<String>(java.util.Arrays.asList(url))).putExtra("imagePosition", 0);
            case "MainActivity": return i.putExtra("flag", "0");
            case "MessageXtActivity": return i.putExtra("name", "系统消息");
            case "MyCompanyFrame": return i.putExtra("flag", "1");
            case "RegCompanyActivity": case "RegisterCodeActivity": return i.putExtra("tel", "13800000009");
            case "SelectPictureActivity": return i.putStringArrayListExtra("allSelectedPicture", new ArrayList<String>());
            case "SignInDetail": return i.putExtra("docno", "none").putExtra("type", "1");
            default:
                // Numbered approval screens such as "SPDetailActivity3" match here by a single
                // trailing digit; any other screen gets an intent with no extras.
                if (name.matches(".*(SPDetailActivity|Draft_SPActivity)\\d")) {
                    return i.putExtra("id", "none").putExtra("flag", "1");
                }
                return i;
        }
    }

    @Test
    public void everyDeclaredScreenOpens() throws Exception {
        // A company member is logged in first, so screens that read the current user find one.
        Map<String, String> company = company("星河科技");
        loginAs(member(company, "13800000001", "张三", "abc123"));
        // A bitmap is stored in MBitmap so that any screen reading it finds one.
        MBitmap.setBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        ActivityInfo[] declared = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.miderex.bx", PackageManager.GET_ACTIVITIES).activities;
        // This guards against an empty or unread manifest, which would make the loop pass
        // trivially.
        assertTrue(declared.length > 60);
        // The shared OkHttp dispatcher is used to see when a screen's requests have finished.
        Dispatcher requests = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        for (ActivityInfo info : declared) {
            Intent intent = extrasFor(info.name, company, backend.url())
                    .setClassName("com.miderex.bx", info.name);
            try {
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
                // The test waits until no call is running or queued and the main looper is idle,
                // so a slow answer cannot land while the next screen is being built.
                waitFor(() -> requests.runningCallsCount() + requests.queuedCallsCount() == 0
                        && shadowOf(Looper.getMainLooper()).isIdle());
            } catch (Throwable e) {
                // The failure is wrapped with the activity name so that it is clear which screen
                // failed.
                throw new AssertionError(info.name + " did not open", e);
            }
        }
    }
}
