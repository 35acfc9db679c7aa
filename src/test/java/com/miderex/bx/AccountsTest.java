/*
 * Drives the account screens end to end under Robolectric: company registration, login checks,
 * splash auto-login, resetting and changing the password, main screen entries, profile edit, about
 * page, logout and an expired session. Each test seeds backend.store through company, member and
 * loginAs, taps real views, then checks toasts, started intents, Global's user and the stored
 * rows. click resets the latest toast and idles the main looper, so a toast read after it came
 * from that click. waitStarted and open consume the queue of started intents until the wanted
 * screen appears, dropping others, then build that screen from that very intent.
 */
package com.miderex.bx;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantalor.activities.AboutUsActivity;
import com.lantalor.activities.ChangePasswordActivity;
import com.lantalor.activities.DailyActivity;
import com.lantalor.activities.ForgetPasswordActivity;
import com.lantalor.activities.LoginActivity;
import com.lantalor.activities.MainActivity;
import com.lantalor.activities.MessageXtActivity;
import com.lantalor.activities.MyInfoActivity;
import com.lantalor.activities.MyInfoEditActivity;
import com.lantalor.activities.RegAddress;
import com.lantalor.activities.RegCompanyActivity;
import com.lantalor.activities.RegisterCodeActivity;
import com.lantalor.activities.RegisterPhoneActivity;
import com.lantalor.activities.RestActivity;
import com.lantalor.activities.SettingActivity;
import com.lantalor.activities.ShenpiActivity;
import com.lantalor.activities.SignInActivity2;
import com.lantalor.activities.SignInRecordActivity;
import com.lantalor.activities.SplashActivity2;
import com.miderex.bx.acts.WebViewActivity4HD;
import com.miderex.bx.backend.Store;
import com.tellelin.framework.utils.SharedPreferencesUtils;
import com.tellelin.thm.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs through the real screens, against the backend stand-in. */
public class AccountsTest extends AppTest {
    /**
     * Used as memid of every seeded user and as the prefix of smsCodes keys, "PHONE|6" after
     * registration and "PHONE|1" after a password reset request.
     */
    private static final String PHONE = "13800000001";

    @Test
    public void registerCompanyThenMainScreen() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The login screen shows a dialog on start; its ok button is tapped before the screen's
        // own buttons.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        click(login, R.id.btn_register);
        RegisterPhoneActivity phone = open(RegisterPhoneActivity.class);
        type(phone, R.id.et2, PHONE);
        // onEditorAction does not go through click, so the toast is reset by hand. With cb
        // unchecked, the IME action and btn_next both give reg_str17 whether the phone is filled
        // or empty. Only after cb is checked does the empty phone give reg_str21, so these steps
        // must stay in this order.
        ShadowToast.reset();
        ((TextView) phone.findViewById(R.id.et2)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertToast(R.string.reg_str17);
        type(phone, R.id.et2, "");
        click(phone, R.id.btn_next);
        assertToast(R.string.reg_str17);
        ((CheckBox) phone.findViewById(R.id.cb)).setChecked(true);
        click(phone, R.id.btn_next);
        assertToast(R.string.reg_str21);
        type(phone, R.id.et2, PHONE);
        click(phone, R.id.btn_next);

        RegisterCodeActivity code = open(RegisterCodeActivity.class);
        type(code, R.id.et3, "x");
        click(code, R.id.btn_next);
        waitToast("验证码错误");
        // The code the backend stored for this phone under "|6". The wrong code "x" before it is
        // refused by the server, and that toast arrives later, hence waitToast rather than
        // assertToast.
        type(code, R.id.et3, backend.store.smsCodes.get(PHONE + "|6"));
        click(code, R.id.btn_next);

        RegCompanyActivity reg = open(RegCompanyActivity.class);
        click(reg, R.id.rel_2);
        // The address screen is built from the intent reg started, and its result goes back to reg
        // with that same intent, so reg matches it to its own request.
        Intent toAddress = waitStarted(RegAddress.class);
        RegAddress address = Robolectric.buildActivity(RegAddress.class, toAddress).setup().get();
        ListView places = address.findViewById(R.id.lv);
        // The place list fills in asynchronously; row 0 is picked once there is at least one.
        waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
        places.performItemClick(null, 0, 0);
        ShadowActivity picked = shadowOf(address);
        shadowOf(reg).receiveResult(toAddress, picked.getResultCode(), picked.getResultIntent());
        assertFalse(text(reg, R.id.tv_2).isEmpty());
        // Each row opens a TimePickerDialog whose positive button keeps the preset time. The
        // "09:00|18:00" check below only holds if rel_3 opens at 09:00 and rel_4 at 18:00. The
        // looper is idled after the dialog click because click idled before the dialog button was
        // pressed.
        for (int row : new int[]{R.id.rel_3, R.id.rel_4}) {
            click(reg, row);
            ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        type(reg, R.id.tv_1, "测试公司");
        type(reg, R.id.tv_5, "张三");
        type(reg, R.id.tv_6, "abc123");
        click(reg, R.id.btn_ok);
        waitStarted(MainActivity.class);
        assertEquals(1, shadowOf(reg).getResultCode());

        // Index 0 is the enterprise just registered, since the store is reset before each test and
        // this test seeds none.
        Map<String, String> e = backend.store.enterprises.get(0);
        assertEquals("测试公司", e.get("entname"));
        assertEquals(text(reg, R.id.tv_2), e.get("address"));
        assertEquals("09:00|18:00", e.get("amstarttime") + "|" + e.get("pmstarttime"));
        assertFalse(e.get("entlat").isEmpty());
        assertEquals("张三", Global.getUserInstance().getMemname());
        assertEquals("测试公司", Global.getUserInstance().getEntname());
    }

    @Test
    public void loginRefusesThenLogsIn() {
        Map<String, String> u = member(company("测试公司"), PHONE, "张三", "abc123");
        SharedPreferencesUtils.keepInfo(app());
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The checks run in this order: an empty username gives login_str6, an empty password
        // gives login_str7, and the device turns down "abcdef" with reg_str11, read right after
        // the click. "abc1234" passes those checks, so only the server refuses it, and its toast
        // comes later.
        click(login, R.id.btn_login);
        assertToast(R.string.login_str6);
        type(login, R.id.et_username, PHONE);
        click(login, R.id.btn_login);
        assertToast(R.string.login_str7);
        type(login, R.id.et_password, "abcdef");
        click(login, R.id.btn_login);
        assertToast(R.string.reg_str11);
        type(login, R.id.et_password, "abc1234");
        click(login, R.id.btn_login);
        waitToast("密码错误");
        type(login, R.id.et_password, "abc123");
        click(login, R.id.btn_login);
        waitStarted(MainActivity.class);
        assertEquals(u.get("guid"), Global.getUserInstance().getGuid());
        // After a successful login, readPwd gives back the plain password.
        assertEquals("abc123", SharedPreferencesUtils.readPwd(app()));
    }

    @Test
    public void splashLogsInWithTheSavedLogin() {
        member(company("测试公司"), PHONE, "张三", "abc123");
        SharedPreferencesUtils.keepNewbie(app());
        // The saved phone and password decide where the splash goes: the matching password leads
        // to MainActivity, "abc999" to LoginActivity.
        Global.keepLoginInfo(PHONE, "abc123", "");
        assertEquals(MainActivity.class.getName(), splashGoesTo());
        Global.keepLoginInfo(PHONE, "abc999", "");
        assertEquals(LoginActivity.class.getName(), splashGoesTo());
        // A login answer that cannot be read goes to the login screen too.
        Global.keepLoginInfo(PHONE, "abc123", "");
        // Strips "data" from every backend answer until plainAnswers runs after the test, even
        // though the saved password is right.
        answers(jo -> jo.remove("data"));
        assertEquals(LoginActivity.class.getName(), splashGoesTo());
    }

    @Test
    public void forgetPasswordSetsANewOne() {
        member(company("测试公司"), PHONE, "张三", "abc123");
        SharedPreferencesUtils.keepInfo(app());
        click(Robolectric.setupActivity(LoginActivity.class), R.id.tv_forget);
        resetPassword(open(ForgetPasswordActivity.class), "new456");
        // The old password is tried first. Each logsIn builds a fresh LoginActivity, so the two
        // tries share no screen state.
        assertFalse(logsIn(PHONE, "abc123"));
        assertTrue(logsIn(PHONE, "new456"));
    }

    @Test
    public void changePasswordFromSettings() {
        Map<String, String> u = member(company("测试公司"), PHONE, "张三", "abc123");
        loginAs(u);
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        click(settings, R.id.r1);
        ShadowActivity.IntentForResult change = shadowOf(settings).getNextStartedActivityForResult();
        // Robolectric records a plain startActivity with request code -1, so a code of 0 or more
        // shows that the settings row started the form for a result.
        assertTrue(change.requestCode >= 0);
        ChangePasswordActivity form = open(ChangePasswordActivity.class);
        resetPassword(form, "new456");
        // A successful change clears the logged-in user before the settings screen sees the
        // result.
        assertNull(Global.user);
        // Passing the form's result code back with the recorded intent is what makes settings
        // finish.
        shadowOf(settings).receiveResult(change.intent, shadowOf(form).getResultCode(), null);
        assertTrue(settings.isFinishing());
        assertTrue(logsIn(PHONE, "new456"));
    }

    @Test
    public void mainScreenPagesAndEntries() {
        Map<String, String> u = member(company("测试公司"), PHONE, "张三", "abc123");
        // Set before loginAs, because loginAs builds the user from this map; it shows up in
        // tv_post below.
        u.put("positiondscr", "经理");
        loginAs(u);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("flag", "0")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout titles = main.findViewById(R.id.ll_titlecontainer);
        assertEquals(2, titles.getChildCount());
        Object[][] entries = {{R.id.w_shenpi, ShenpiActivity.class}, {R.id.w_daily, DailyActivity.class},
                {R.id.w_signin, SignInActivity2.class}, {R.id.w_record, SignInRecordActivity.class},
                {R.id.w_rest, RestActivity.class}, {R.id.w_xtmsg, MessageXtActivity.class},
                {R.id.r5, SettingActivity.class}, {R.id.iv_icon, MyInfoActivity.class}};
        // Each click is followed by exactly one started() read, so the queue of started intents
        // stays in step with the entries.
        for (Object[] entry : entries) {
            click(main, (Integer) entry[0]);
            assertEquals(((Class<?>) entry[1]).getName(), started().getComponent().getClassName());
        }
        click(main, R.id.w_xtmsg);
        assertEquals("系统消息", started().getStringExtra("name"));
        assertEquals("张三|测试公司|经理", text(main, R.id.tv_name) + "|" + text(main, R.id.tv_company) + "|" + text(main, R.id.tv_post));
    }

    @Test
    public void myInfoEditChangesNamePositionAndAvatar() throws Exception {
        Map<String, String> u = member(company("测试公司"), PHONE, "张三", "abc123");
        loginAs(u);
        Global.keepLoginInfo(PHONE, "abc123", u.get("useroid"));
        ActivityController<MyInfoActivity> info = Robolectric.buildActivity(MyInfoActivity.class).setup();
        assertEquals("张三|" + PHONE + "|测试公司", text(info.get(), R.id.tv_name) + "|"
                + text(info.get(), R.id.tv_phonenumber) + "|" + text(info.get(), R.id.tv_company));
        click(info.get(), R.id.itv_2);
        MyInfoEditActivity edit = open(MyInfoEditActivity.class);

        click(edit, R.id.iv_add);
        // Item 0 of the chooser dialog starts an ACTION_PICK, and its intent is kept so a result
        // can be fed back to it.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent pick = started();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A picked file that is no picture leaves the avatar as it was.
        String avatar = Global.getUserInstance().getIconimageurl();
        File notAPicture = new File(app().getCacheDir(), "me.txt");
        java.nio.file.Files.writeString(notAPicture.toPath(), "not a picture");
        // With invalid image data disallowed, Robolectric's BitmapFactory gives null for bytes
        // that are not an image, so the text file is not taken as a picture.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAPicture)));
        assertEquals(avatar, Global.getUserInstance().getIconimageurl());
        click(edit, R.id.iv_add);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        pick = started();
        File png = new File(app().getCacheDir(), "me.png");
        // A real 60x60 PNG written with ImageIO, which decodes and gets uploaded.
        ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The upload is done once the avatar URL points at the backend. A GET on it must then
        // answer 200, showing that the file is served.
        waitFor(() -> Global.getUserInstance().getIconimageurl().startsWith(backend.url()));
        HttpURLConnection icon = (HttpURLConnection) new URL(Global.getUserInstance().getIconimageurl()).openConnection();
        assertEquals(200, icon.getResponseCode());

        type(edit, R.id.et_name, "李四");
        type(edit, R.id.et_post, "总监");
        click(edit, R.id.itv_2);
        waitFor(edit::isFinishing);
        // Cycling info through pause, stop, restart, start and resume runs what the screen does on
        // coming back to the front, as when the edit screen closes over it.
        info.pause().stop().restart().start().resume();
        assertEquals("李四|总监", text(info.get(), R.id.tv_name) + "|" + text(info.get(), R.id.tv_post));
        assertTrue(logsIn(PHONE, "abc123"));
        assertEquals("李四", Global.getUserInstance().getMemname());
        // The stored row's iconimageurl must equal the file name at the end of the avatar URL
        // after a fresh login, so the upload was saved with the member.
        assertEquals(u.get("iconimageurl"), new File(Global.getUserInstance().getIconimageurl()).getName());
    }

    @Test
    public void aboutUsShowsVersionAndPages() {
        AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
        assertEquals(app().getString(R.string.app_name) + "1.0", text(about, R.id.tv_1));
        String[][] pages = {{"服务协议", "user_service.html"}, {"隐私政策", "privacy_policy.html"}};
        int[] rows = {R.id.r2, R.id.r3};
        for (int i = 0; i < rows.length; i++) {
            click(about, rows[i]);
            Intent page = started();
            assertEquals(WebViewActivity4HD.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i][0], page.getStringExtra("title"));
            assertTrue(page.getStringExtra("url").endsWith(pages[i][1]));
        }
    }

    @Test
    public void logoutFromSettings() {
        Map<String, String> u = member(company("测试公司"), PHONE, "张三", "abc123");
        loginAs(u);
        Global.keepLoginInfo(PHONE, "abc123", u.get("useroid"));
        SharedPreferencesUtils.keepNewbie(app());
        click(Robolectric.setupActivity(SettingActivity.class), R.id.btn_logout);
        Intent login = waitStarted(LoginActivity.class);
        // Only the FLAG_ACTIVITY_CLEAR_TASK bit is checked; other flags may be set as well.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(Global.user);
        assertEquals(LoginActivity.class.getName(), splashGoesTo());
        // Logout keeps the phone: the next login screen shows it in et_username.
        assertEquals(PHONE, text(Robolectric.setupActivity(LoginActivity.class), R.id.et_username));
    }

    @Test
    public void staleSessionLogsOut() {
        Map<String, String> u = member(company("测试公司"), PHONE, "张三", "abc123");
        loginAs(u);
        // Giving the stored row a new guid makes the app's session stale. The save is refused, the
        // app goes back to login with no user, and memname in the row stays "张三", so nothing was
        // written.
        u.put("guid", Store.newGuid());
        MyInfoEditActivity edit = Robolectric.setupActivity(MyInfoEditActivity.class);
        type(edit, R.id.et_name, "李四");
        click(edit, R.id.itv_2);
        waitStarted(LoginActivity.class);
        assertNull(Global.user);
        assertEquals("张三", u.get("memname"));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void click(Activity a, int id) {
        // Resetting first means a toast read after the click can only come from this click. Idling
        // runs the work the click posted.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only sets the text: it neither resets toasts nor idles the looper.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertToast(int resId) {
        assertEquals(app().getString(resId), ShadowToast.getTextOfLatestToast());
    }

    private static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Intent started() {
        // getNextStartedActivity removes the intent it returns and gives null once none is left.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Waits until a screen of that class is started, and gives its intent. */
    private static Intent waitStarted(Class<?> screen) {
        // A one-element array lets the lambda keep what it finds; intents of other classes read on
        // the way are dropped.
        Intent[] got = new Intent[1];
        waitFor(() -> {
            Intent i = started();
            if (i != null && screen.getName().equals(i.getComponent().getClassName())) {
                got[0] = i;
            }
            return got[0] != null;
        });
        return got[0];
    }

    /** Waits until a screen of that class is started, and opens it with its intent. */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, waitStarted(screen)).setup().get();
    }

    /** Starts the splash and gives the class of the screen it goes to. */
    private static String splashGoesTo() {
        // Drains older intents, so the first one read after the splash is the splash's own.
        while (started() != null) {
            continue;
        }
        Robolectric.setupActivity(SplashActivity2.class);
        // Moves the main looper's clock on two seconds, so posts delayed by up to that much run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent[] got = new Intent[1];
        waitFor(() -> (got[0] = started()) != null);
        return got[0].getComponent().getClassName();
    }

    /** The login screen with that phone and password: true when it reaches MainActivity. */
    private static boolean logsIn(String phone, String password) {
        SharedPreferencesUtils.keepInfo(app());
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_username, phone);
        type(login, R.id.et_password, password);
        // Drains older intents, so one left from an earlier step is not taken for this login's.
        while (started() != null) {
            continue;
        }
        click(login, R.id.btn_login);
        Intent[] got = new Intent[1];
        // Stops at the first started screen or at any toast. A refused login therefore returns
        // false after its toast instead of running into the 10 s limit.
        waitFor(() -> (got[0] = started()) != null || ShadowToast.getLatestToast() != null);
        return got[0] != null && MainActivity.class.getName().equals(got[0].getComponent().getClassName());
    }

    /** The reset form (forget / change password): picture code, SMS code, new password; then the login screen. */
    private static void resetPassword(Activity form, String password) {
        // The picture appears once a code has been issued. The first value of imageCodes is then
        // typed, so only one image code should be in the store at this point.
        waitFor(() -> ((ImageView) form.findViewById(R.id.iv_code)).getDrawable() != null);
        type(form, R.id.et2, PHONE);
        type(form, R.id.et_imgCode, backend.store.imageCodes.values().iterator().next());
        click(form, R.id.btn21);
        // The screen has its SMS answer (its toast) before the code is typed, so no late toast
        // of it reaches a later step.
        waitFor(() -> backend.store.smsCodes.containsKey(PHONE + "|1") && ShadowToast.getLatestToast() != null);
        type(form, R.id.et3, backend.store.smsCodes.get(PHONE + "|1"));
        type(form, R.id.et4, password);
        click(form, R.id.btn_register);
        // Both forms end by starting the login screen.
        waitStarted(LoginActivity.class);
    }
}
