/*
 * Exercises the company directory, department drill-down, adding a member, password reset and
 * login, and the approver and copy-recipient pickers against the in-test backend store. Tests seed
 * the store with company, member and PeopleApi.department, and submitted writes earlier forms
 * straight into it so the pickers have common approvers and copy recipients to offer. Each screen
 * is started fully through start and read through its ListView adapter with rows, ticked and
 * names. A result that one picker returns is handed to its caller with receiveResult, and idle
 * runs queued main-looper work such as layout before the letter sidebar is touched.
 */
package com.miderex.bx;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lantalor.activities.AddNumberActivity;
import com.lantalor.activities.ChooseCopyActivity;
import com.lantalor.activities.ChooseCopyForCommon;
import com.lantalor.activities.ChooseCopyInFrame;
import com.lantalor.activities.ChoosePeople;
import com.lantalor.activities.ChoosePeopleForCommon;
import com.lantalor.activities.ForgetPasswordActivity;
import com.lantalor.activities.LoginActivity;
import com.lantalor.activities.MainActivity;
import com.lantalor.activities.MyCompany;
import com.lantalor.activities.MyCompanyFrame;
import com.lantalor.entities.User;
import com.lantalor.pinyinutil.SideBar;
import com.miderex.bx.backend.PeopleApi;
import com.miderex.bx.backend.Store;
import com.tellelin.framework.utils.SharedPreferencesUtils;
import com.tellelin.thm.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Company and people: members list, departments, adding a member, choosing approvers and copy recipients. */
public class PeopleTest extends AppTest {

    /**
     * setup() takes the activity through create, start, post-create, resume and visible, so its
     * views exist and its loading code has run.
     */
    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static ListView lv(Activity a) {
        return (ListView) a.findViewById(R.id.lv);
    }

    /** The rows' names (a department's name for a type "1" row) once the list holds count rows. */
    private static List<String> rows(ListView lv, int count) {
        // The adapter may still be null while the members load, so both checks are needed before
        // the rows are read.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            User u = (User) lv.getAdapter().getItem(i);
            // Department rows carry type "1" and are named by entname; every other row is named by
            // memname.
            names.add(u.getType().equals("1") ? u.getEntname() : u.getMemname());
        }
        return names;
    }

    /**
     * Each row's view is built from the adapter, so every position is read, not only those on
     * screen; a name is kept when its people_cb is checked.
     */
    private static List<String> ticked(ListView lv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (((CheckBox) row.findViewById(R.id.people_cb)).isChecked()) {
                names.add(((TextView) row.findViewById(R.id.people_name)).getText().toString());
            }
        }
        return names;
    }

    /**
     * The cast expects the extra to be an ArrayList of User.
     */
    private static List<String> names(Intent result, String key) {
        List<String> names = new ArrayList<>();
        for (User u : (ArrayList<User>) result.getSerializableExtra(key)) {
            names.add(u.getMemname());
        }
        return names;
    }

    /**
     * Runs the tasks queued on the main looper, such as the layout that gives the sidebar its
     * height.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An earlier submission of a form kind by owner, with its approvers and copy recipients. */
    private static void submitted(Map<String, String> owner, String kind, List<Map<String, String>> approvers, List<Map<String, String>> notes) {
        // The doc gets a fresh id, kind, owner and creation time; steps are numbered from 1 in the
        // approvers' order, e.g. rseq 1 and 2 for two approvers, and notes holds the copy
        // recipients' useroids.
        Store.Doc d = new Store.Doc();
        d.id = backend.store.nextId("d");
        d.kind = kind;
        d.owner = owner.get("useroid");
        d.created = Store.now();
        for (Map<String, String> a : approvers) {
            Store.Step step = new Store.Step();
            step.rseq = d.steps.size() + 1;
            step.userId = a.get("useroid");
            d.steps.add(step);
        }
        for (Map<String, String> n : notes) {
            d.notes.add(n.get("useroid"));
        }
        backend.store.docs.add(d);
    }

    @Test
    public void companyListSortedByPinyinWithLetterJumpAndCallActions() {
        // Twelve members, phones 13800001000 to 13800001011 and posts 职员0 to 职员11, added out of
        // pinyin order.
        Map<String, String> top = company("星河科技");
        String[] names = {"王五", "阿明", "李四", "张三", "赵六", "陈晨", "丁一", "方圆", "高山", "黄河", "金鑫", "孔亮"};
        for (int i = 0; i < names.length; i++) {
            member(top, "1380000" + (1000 + i), names[i], "abc123").put("positiondscr", "职员" + i);
        }
        loginAs(backend.store.users.get(0));
        MyCompany a = start(MyCompany.class, new Intent());
        assertEquals("星河科技", ((TextView) a.findViewById(R.id.tv_company)).getText().toString());
        assertEquals("星河科技路1号", ((TextView) a.findViewById(R.id.tv_address)).getText().toString());
        ListView lv = lv(a);
        // Rows come back sorted by the pinyin of the names, whatever order they were added in.
        assertEquals(Arrays.asList("阿明", "陈晨", "丁一", "方圆", "高山", "黄河", "金鑫", "孔亮", "李四", "王五", "张三", "赵六"), rows(lv, 12));
        // Position 8 is 李四, the third member added, so its post is 职员2.
        assertEquals("职员2", ((TextView) lv.getAdapter().getView(8, null, lv).findViewById(R.id.people_post)).getText().toString());
        // A letter header shows only on the first row of an initial: 张三 at 10 opens Z, and 赵六 at
        // 11, also Z, shows none.
        View first = lv.getAdapter().getView(10, null, lv).findViewById(R.id.people_letter);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals("Z", ((TextView) first).getText().toString());
        assertEquals(View.GONE, lv.getAdapter().getView(11, null, lv).findViewById(R.id.people_letter).getVisibility());

        SideBar bar = (SideBar) a.findViewById(R.id.sidebar);
        // Layout must run first so the sidebar has a height to divide.
        idle();
        // 5.5/27 of the height is the middle of the sixth of 27 equal bands; a touch there selects
        // F, shows it in the dialog view and, after idle, scrolls to position 3, 方圆, the first F
        // row.
        float y = bar.getHeight() * (5.5f / 27);
        bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("F", ((TextView) a.findViewById(R.id.dialog)).getText().toString());
        idle();
        assertEquals(3, lv.getFirstVisiblePosition());

        // The three pop-up buttons for 李四 start dial, send-to and insert intents in that order,
        // each carrying his number 13800001002; each choice closes the pop-up, so it is reopened
        // on every pass.
        int[] views = {R.id.tv_2, R.id.tv_3, R.id.tv_4};
        String[] actions = {Intent.ACTION_DIAL, Intent.ACTION_SENDTO, Intent.ACTION_INSERT};
        for (int i = 0; i < views.length; i++) {
            lv.getAdapter().getView(8, null, lv).findViewById(R.id.people_call).performClick();
            PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertEquals("联系 李四", ((TextView) pw.getContentView().findViewById(R.id.tv_1)).getText().toString());
            pw.getContentView().findViewById(views[i]).performClick();
            assertFalse(pw.isShowing());
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(actions[i], started.getAction());
            assertTrue(started.toUri(0).contains("13800001002"));
        }
    }

    @Test
    public void departmentsDrillDownAndAnAddedMemberShowsUp() {
        Map<String, String> top = company("星河科技");
        // boss sits at the top level; 销售部 hangs under it, with the sub-department 华东组 and the
        // member 李四.
        Map<String, String> boss = member(top, "13800000001", "老板", "abc123");
        Map<String, String> sales = PeopleApi.department(backend.store, top.get("enterpriseoid"), "销售部");
        PeopleApi.department(backend.store, sales.get("enterpriseoid"), "华东组");
        member(sales, "13800000002", "李四", "abc123");
        loginAs(boss);
        MyCompanyFrame frame = start(MyCompanyFrame.class, new Intent().putExtra("flag", "1"));
        assertEquals(Arrays.asList("销售部", "老板"), rows(lv(frame), 2));
        // Clicking a department starts another MyCompanyFrame instead of reloading in place, so
        // the test starts that screen from the sent intent.
        lv(frame).performItemClick(null, 0, 0);
        Intent down = shadowOf(frame).getNextStartedActivity();
        MyCompanyFrame dept = start(MyCompanyFrame.class, down);
        assertEquals("销售部", ((TextView) dept.findViewById(R.id.titlebar_title)).getText().toString());
        assertEquals(Arrays.asList("华东组", "李四"), rows(lv(dept), 2));

        // The add screen is started for a result; the code it has sent is read back from smsCodes,
        // keyed by the phone and 6.
        dept.findViewById(R.id.tv_tj).performClick();
        ShadowActivity.IntentForResult add = shadowOf(dept).getNextStartedActivityForResult();
        AddNumberActivity an = start(AddNumberActivity.class, add.intent);
        ((TextView) an.findViewById(R.id.et0)).setText("王五");
        ((TextView) an.findViewById(R.id.et1)).setText("销售");
        ((TextView) an.findViewById(R.id.et2)).setText("13900000003");
        an.findViewById(R.id.btn21).performClick();
        waitFor(() -> backend.store.smsCodes.containsKey("13900000003|6"));
        ((TextView) an.findViewById(R.id.et3)).setText(backend.store.smsCodes.get("13900000003|6"));
        an.findViewById(R.id.btn_register).performClick();
        waitFor(an::isFinishing);
        // The add screen finishes with result code 1; passing that code to the department screen
        // reloads its list with 王五 and makes it set result 1 for its own caller.
        assertEquals(1, shadowOf(an).getResultCode());
        shadowOf(dept).receiveResult(add.intent, 1, null);
        assertEquals(Arrays.asList("华东组", "李四", "王五"), rows(lv(dept), 3));
        assertEquals(1, shadowOf(dept).getResultCode());

        MyCompany company = start(MyCompany.class, new Intent());
        // MyCompany lists members of every department flat, with no department rows: 李四 and 王五 of
        // 销售部 appear beside 老板.
        assertEquals(Arrays.asList("老板", "李四", "王五"), rows(lv(company), 3));
    }

    @Test
    public void addMemberRefusalsThenNewMemberSetsPasswordAndLogsIn() {
        Map<String, String> top = company("星河科技");
        Map<String, String> boss = member(top, "13800000001", "老板", "abc123");
        Map<String, String> staff = member(top, "13800000002", "李四", "abc123");
        // With memtype "3" the frame hides the add button from this member.
        staff.put("memtype", "3");
        loginAs(staff);
        MyCompanyFrame frame = start(MyCompanyFrame.class, new Intent().putExtra("flag", "1"));
        assertEquals(View.GONE, frame.findViewById(R.id.tv_tj).getVisibility());

        loginAs(boss);
        AddNumberActivity an = start(AddNumberActivity.class, new Intent().putExtra("eid", top.get("enterpriseoid")));
        // Each press of register is refused with the message for the first blank field, in the
        // order name, post, phone, code; field i is filled only after its refusal is checked, e.g.
        // pass 0 gets certi_1 while et0 is empty.
        int[] fields = {R.id.et0, R.id.et1, R.id.et2, R.id.et3};
        String[] values = {"王五", "销售", "13900000003", "0000"};
        int[] refusals = {R.string.certi_1, R.string.certi_0, R.string.reg_str21, R.string.reg_str31};
        for (int i = 0; i < fields.length; i++) {
            an.findViewById(R.id.btn_register).performClick();
            idle();
            assertEquals(an.getString(refusals[i]), ShadowToast.getTextOfLatestToast());
            ((TextView) an.findViewById(fields[i])).setText(values[i]);
        }
        an.findViewById(R.id.btn21).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = backend.store.smsCodes.get("13900000003|6");
        ((TextView) an.findViewById(R.id.et3)).setText(code.equals("0000") ? "1111" : "0000");
        an.findViewById(R.id.btn_register).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(an.isFinishing());
        ((TextView) an.findViewById(R.id.et3)).setText(code);
        an.findViewById(R.id.btn_register).performClick();
        waitFor(an::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        ForgetPasswordActivity fp = start(ForgetPasswordActivity.class, new Intent());
        // The image code must load before its answer is taken, as the first value in imageCodes;
        // the reset's own SMS code is keyed by the phone and 1.
        waitFor(() -> ((ImageView) fp.findViewById(R.id.iv_code)).getDrawable() != null);
        ((TextView) fp.findViewById(R.id.et2)).setText("13900000003");
        ((TextView) fp.findViewById(R.id.et_imgCode)).setText(backend.store.imageCodes.values().iterator().next());
        fp.findViewById(R.id.btn21).performClick();
        waitFor(() -> backend.store.smsCodes.containsKey("13900000003|1"));
        ((TextView) fp.findViewById(R.id.et3)).setText(backend.store.smsCodes.get("13900000003|1"));
        ((TextView) fp.findViewById(R.id.et4)).setText("new123");
        fp.findViewById(R.id.btn_register).performClick();
        waitFor(fp::isFinishing);
        SharedPreferencesUtils.keepInfo(fp);
        // The reset screen's next started activity is the login screen; logging in with the new
        // password starts MainActivity and makes 王五 the current user.
        LoginActivity login = start(LoginActivity.class, shadowOf(fp).getNextStartedActivity());
        ((TextView) login.findViewById(R.id.et_username)).setText("13900000003");
        ((TextView) login.findViewById(R.id.et_password)).setText("new123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("王五", Global.getUserInstance().getMemname());
    }

    @Test
    public void chooseApproverThroughDepartmentsAndCommonApprovers() {
        Map<String, String> top = company("星河科技");
        Map<String, String> me = member(top, "13800000001", "老板", "abc123");
        Map<String, String> wang = member(top, "13800000002", "王五", "abc123");
        Map<String, String> zhao = member(top, "13800000004", "赵六", "abc123");
        Map<String, String> sales = PeopleApi.department(backend.store, top.get("enterpriseoid"), "销售部");
        member(sales, "13800000003", "李四", "abc123");
        // Two "qj" forms name 赵六, then 王五 and 赵六, as approvers; a "bx" form names 老板.
        submitted(me, "qj", Arrays.asList(zhao), new ArrayList<>());
        submitted(me, "qj", Arrays.asList(wang, zhao), new ArrayList<>());
        submitted(me, "bx", Arrays.asList(me), new ArrayList<>());
        loginAs(me);
        Intent pick = new Intent().putExtra("add", "people2").putExtra("type", "offworkList");
        ChoosePeople cp = start(ChoosePeople.class, pick);
        // This picker lists the department first, then the top-level members, the caller included.
        assertEquals(Arrays.asList("销售部", "老板", "王五", "赵六"), rows(lv(cp), 4));
        // Clicking a department reloads the same picker with its members and title; clicking a
        // member finishes with result 2 and the User under "people".
        lv(cp).performItemClick(null, 0, 0);
        assertEquals("销售部", ((TextView) cp.findViewById(R.id.titlebar_title)).getText().toString());
        assertEquals(Arrays.asList("李四"), rows(lv(cp), 1));
        lv(cp).performItemClick(null, 0, 0);
        assertTrue(cp.isFinishing());
        assertEquals(2, shadowOf(cp).getResultCode());
        assertEquals("李四", ((User) shadowOf(cp).getResultIntent().getSerializableExtra("people")).getMemname());

        cp = start(ChoosePeople.class, pick);
        cp.findViewById(R.id.itv_2).performClick();
        ShadowActivity.IntentForResult common = shadowOf(cp).getNextStartedActivityForResult();
        ChoosePeopleForCommon cc = start(ChoosePeopleForCommon.class, common.intent);
        // The common list has 王五 and 赵六 once each and no row for 老板, who approved only the "bx"
        // form.
        assertEquals(Arrays.asList("王五", "赵六"), rows(lv(cc), 2));
        lv(cc).performItemClick(null, 1, 1);
        assertEquals(2, shadowOf(cc).getResultCode());
        // Handing the common list's result back with code 2 finishes the picker with the same
        // user, 赵六 from position 1.
        shadowOf(cp).receiveResult(common.intent, 2, shadowOf(cc).getResultIntent());
        assertTrue(cp.isFinishing());
        assertEquals("赵六", ((User) shadowOf(cp).getResultIntent().getSerializableExtra("people")).getMemname());
    }

    @Test
    public void chooseCopyRecipientsAllCommonAndByFrame() {
        Map<String, String> top = company("星河科技");
        Map<String, String> me = member(top, "13800000001", "老板", "abc123");
        Map<String, String> wang = member(top, "13800000002", "王五", "abc123");
        member(top, "13800000003", "李四", "abc123");
        member(top, "13800000004", "阿明", "abc123");
        Map<String, String> sales = PeopleApi.department(backend.store, top.get("enterpriseoid"), "销售部");
        Map<String, String> zhang = member(sales, "13800000005", "张三", "abc123");
        submitted(me, "qj", Arrays.asList(wang), Arrays.asList(zhang));
        loginAs(me);
        ArrayList<User> chosen = new ArrayList<>();
        User w = new User();
        w.setUseroid(wang.get("useroid"));
        w.setMemname("王五");
        chosen.add(w);
        // 王五 is passed in as already chosen, so his row starts ticked.
        Intent open = new Intent().putExtra("list", chosen).putExtra("type", "offworkNotelist");
        ChooseCopyActivity copy = start(ChooseCopyActivity.class, open);
        ListView lv = lv(copy);
        CheckBox all = (CheckBox) copy.findViewById(R.id.cb_all);
        // Every member but the caller is listed in pinyin order, 张三 of 销售部 included, with no
        // department rows.
        assertEquals(Arrays.asList("阿明", "李四", "王五", "张三"), rows(lv, 4));
        assertEquals(Arrays.asList("王五"), ticked(lv));
        assertFalse(all.isChecked());
        // tv_cb ticks all four; unticking one row clears the all box and ticking it again sets it;
        // the all box itself unticks every row.
        copy.findViewById(R.id.tv_cb).performClick();
        assertEquals(4, ticked(lv).size());
        lv.performItemClick(null, 1, 1);
        assertFalse(all.isChecked());
        lv.performItemClick(null, 1, 1);
        assertTrue(all.isChecked());
        all.performClick();
        assertEquals(0, ticked(lv).size());
        lv.performItemClick(null, 0, 0);
        lv.performItemClick(null, 3, 3);
        // done returns code 100 with the ticked users under "list" in list order, 阿明 at 0 and 张三
        // at 3.
        copy.findViewById(R.id.done).performClick();
        assertEquals(100, shadowOf(copy).getResultCode());
        assertEquals(Arrays.asList("阿明", "张三"), names(shadowOf(copy).getResultIntent(), "list"));

        copy = start(ChooseCopyActivity.class, open);
        rows(lv(copy), 4);
        copy.findViewById(R.id.itv_2).performClick();
        ShadowActivity.IntentForResult common = shadowOf(copy).getNextStartedActivityForResult();
        ChooseCopyForCommon cc = start(ChooseCopyForCommon.class, common.intent);
        // The common list offers only 张三, the copy recipient of the earlier form, and ticking its
        // single row also checks its all box.
        assertEquals(Arrays.asList("张三"), rows(lv(cc), 1));
        lv(cc).performItemClick(null, 0, 0);
        assertTrue(((CheckBox) cc.findViewById(R.id.cb_all)).isChecked());
        cc.findViewById(R.id.done).performClick();
        // Two users come back though one row was ticked here; handing them back with code 100
        // finishes the copy picker with both.
        assertEquals(2, names(shadowOf(cc).getResultIntent(), "list").size());
        shadowOf(copy).receiveResult(common.intent, 100, shadowOf(cc).getResultIntent());
        assertTrue(copy.isFinishing());
        assertEquals(2, names(shadowOf(copy).getResultIntent(), "list").size());

        copy = start(ChooseCopyActivity.class, open);
        rows(lv(copy), 4);
        copy.findViewById(R.id.frame).performClick();
        ShadowActivity.IntentForResult byFrame = shadowOf(copy).getNextStartedActivityForResult();
        ChooseCopyInFrame inFrame = start(ChooseCopyInFrame.class, byFrame.intent);
        ListView flv = lv(inFrame);
        // The frame picker lists the department row, then the top-level members other than the
        // caller; tick-all ticks the three members only.
        assertEquals(Arrays.asList("销售部", "王五", "李四", "阿明"), rows(flv, 4));
        CheckBox allInFrame = (CheckBox) inFrame.findViewById(R.id.cb_all);
        allInFrame.performClick();
        assertEquals(3, ticked(flv).size());
        // Clicking 销售部 reloads in place with 张三, whose tick sets the all box; the result handed
        // back lists 王五 and 张三.
        flv.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("张三"), rows(flv, 1));
        assertFalse(allInFrame.isChecked());
        flv.performItemClick(null, 0, 0);
        assertTrue(allInFrame.isChecked());
        inFrame.findViewById(R.id.done).performClick();
        shadowOf(copy).receiveResult(byFrame.intent, 100, shadowOf(inFrame).getResultIntent());
        assertEquals(Arrays.asList("王五", "张三"), names(shadowOf(copy).getResultIntent(), "list"));

        // Opened with only an enterprise id and no chosen list, ticking 阿明 at position 3 returns
        // just 阿明.
        inFrame = start(ChooseCopyInFrame.class, new Intent().putExtra("id", top.get("enterpriseoid")));
        rows(lv(inFrame), 4);
        lv(inFrame).performItemClick(null, 3, 3);
        inFrame.findViewById(R.id.done).performClick();
        assertEquals(Arrays.asList("阿明"), names(shadowOf(inFrame).getResultIntent(), "list"));
    }

    @Test
    public void letterSidebarBeforeTheMembersLoad() {
        loginAs(member(company("星河科技"), "13800000001", "老板", "abc123"));
        // Marking UserService#entMemberAllList down in the store makes the member request fail,
        // and each screen shows a toast starting "request failed".
        backend.store.down.add("UserService#entMemberAllList");
        for (Class<? extends Activity> screen : Arrays.asList(MyCompany.class, ChooseCopyActivity.class)) {
            // Reset so a toast left from the previous screen cannot satisfy the wait.
            ShadowToast.reset();
            Activity a = start(screen, new Intent());
            waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("request failed"));
            SideBar bar = (SideBar) a.findViewById(R.id.sidebar);
            idle();
            // A touch mid-sidebar when no adapter was ever set must leave the list without one,
            // checked on both screens.
            bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 2f, 0));
            assertNull(lv(a).getAdapter());
        }
    }
}
