/*
 * Exercises the approval screens end to end against backend.store. submit logs in as a member and
 * sends one of six kinds of application straight through Global's add* calls. list opens the
 * ShenpiActivity menu and builds whatever screen that entry started. rows, pick and decide then
 * work on what the main looper delivers, since answers arrive asynchronously. An approvers string
 * joins levels with "@", each written "level!useroid", so "1!<li>@2!<wang>" routes a document to
 * li and then to wang. The four members are created fresh before each test, and zhao is always the
 * copied person.
 */
package com.miderex.bx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrizo.ui.ImageDetailsActivity;
import com.lantalor.activities.SPDetailActivity1;
import com.lantalor.activities.SPDetailActivity2;
import com.lantalor.activities.SPDetailActivity3;
import com.lantalor.activities.SPDetailActivity4;
import com.lantalor.activities.SPDetailActivity5;
import com.lantalor.activities.SPDetailActivity6;
import com.lantalor.activities.ShenpiActivity;
import com.lantalor.entities.Shenpi;
import com.miderex.bx.backend.Store;
import com.tellelin.framework.MStringCallback;
import com.tellelin.thm.Global;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Approvals: 我发起的, 我审批的, the six detail screens, approving step by step, revoking. */
public class ApprovalsTest extends AppTest {
    private Map<String, String> zhang, li, wang, zhao;
    private File[] pics;

    @Before
    public void people() throws IOException {
        Map<String, String> co = company("蓝天科技");
        zhang = member(co, "13900000001", "张三", "abc123");
        li = member(co, "13900000002", "李四", "abc123");
        wang = member(co, "13900000003", "王五", "abc123");
        zhao = member(co, "13900000004", "赵六", "abc123");
        // Two temp files holding four fixed bytes serve as picture attachments; they are deleted
        // when the JVM exits.
        pics = new File[]{File.createTempFile("pic", ".jpg"), File.createTempFile("pic", ".jpg")};
        for (File f : pics) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            }
            f.deleteOnExit();
        }
    }

    /** Submits an application of kind n (1 请假 .. 6 通用审批) as who, through Global's own call. */
    private void submit(Map<String, String> who, int n, String text, String approvers, File... files) {
        // Logging in first makes the request go out as who; host gives the call an Activity to run
        // from.
        loginAs(who);
        Activity host = start(ShenpiActivity.class, new Intent());
        // zhao's useroid is always sent as the copy list, which is why 赵六 shows in every detail
        // screen's gridview.
        String me = who.get("memname"), notes = zhao.get("useroid");
        boolean[] done = {false};
        MStringCallback cb = answered(done);
        // Kinds 1 to 5 have their own add* calls; any other n goes to addapprcommon.
        switch (n) {
            case 1:
                Global.addapproffwork(host, text, "2024-05-01 09:00", "2024-05-02 18:00", "2", me, "男", "30", "", "",
                        "家里", "", "", approvers, notes, files, "1", cb);
                break;
            case 2:
                Global.addapprexp(host, text, "120.5", "差旅", "发票2张", me, "6222001", "王收款", "明细", "转账", "", "",
                        approvers, notes, files, cb);
                break;
            case 3:
                Global.addbusitrip(host, me, text, "2024-05-01 09:00", "2024-05-03 18:00", "3", "", "", "", "", "116.4",
                        "39.9", "上海", "浦东1号", "", "高铁", "", "100", "", "", "", approvers, notes, files, cb);
                break;
            case 4:
                Global.addapprgout(host, text, "客户处", "2024-05-01 09:00", "2024-05-01 12:00", "3", me, "", "", "经理",
                        "a@b.cn", "", approvers, notes, files, cb);
                break;
            case 5:
                Global.addapprrequist(host, text, "2", "办公", me, "行政部", "A4", "2024-05-06 09:00", "2024-05-07 09:00",
                        approvers, notes, files, cb);
                break;
            default:
                Global.addapprcommon(host, text, "备注一", approvers, notes, files, cb);
        }
        // Returns only after the backend has answered. An error answer throws from the callback
        // during waitFor's looper run, so the test fails at once rather than after 10 s.
        waitFor(() -> done[0]);
    }

    private static MStringCallback answered(boolean[] done) {
        return new MStringCallback() {
            @Override
            public void onResponse(JSONObject response) {
                done[0] = true;
            }

            @Override
            public void onError(Call call, Exception e) {
                throw new AssertionError(e);
            }
        };
    }

    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** The screen that from started last. */
    private static Activity next(Activity from) throws Exception {
        // Takes the intent from's shadow recorded next and builds an activity of its component
        // class with it.
        Intent i = shadowOf(from).getNextStartedActivity();
        return start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
    }

    /** 审批 → 我发起的 (r1) or 我审批的 (r2), as who. */
    private Activity list(Map<String, String> who, int entry) throws Exception {
        loginAs(who);
        Activity menu = start(ShenpiActivity.class, new Intent());
        menu.findViewById(entry).performClick();
        return next(menu);
    }

    private static ListView lv(Activity a) {
        return (ListView) a.findViewById(R.id.lv);
    }

    /** The list's rows once it holds count of them. */
    private static ArrayList<Shenpi> rows(Activity a, int count) {
        // Waits for an exact count, so a list still holding an earlier load's rows does not pass;
        // items are read from the unwrapped adapter.
        waitFor(() -> lv(a).getAdapter() != null && adapter(lv(a)).getCount() == count);
        ArrayList<Shenpi> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rows.add((Shenpi) adapter(lv(a)).getItem(i));
        }
        return rows;
    }

    private static ListAdapter adapter(ListView lv) {
        ListAdapter ad = lv.getAdapter();
        // When a list has a header or footer, its adapter is a HeaderViewListAdapter; the wrapped
        // adapter indexes data rows from 0 with none of those extra views.
        return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Picks the title from a list screen's menu (rel_1 status, rel_2 type). */
    private static void pick(Activity a, int rel, String title) {
        a.findViewById(rel).performClick();
        // The menu opens as a popup whose content children are TextViews, and each one whose text
        // equals title is clicked.
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(title)) {
                items.getChildAt(i).performClick();
            }
        }
    }

    /** As the approver on a detail screen (flag "2"): taps a flow row and an opinion, writes, saves; waits for the toast. */
    private static void decide(Activity detail, int row, int button, String opinion) {
        // Flow rows load asynchronously; waiting for more than row of them makes sure the tapped
        // position exists.
        waitFor(() -> lv(detail).getAdapter() != null && lv(detail).getAdapter().getCount() > row);
        lv(detail).performItemClick(null, row, row);
        // Tapping a flow row is what reveals the opinion buttons.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.opinion).getVisibility());
        detail.findViewById(button).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.et_opinion)).setText(opinion);
        ShadowToast.reset();
        pop.findViewById(R.id.save).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void myApplicationsFilterRefreshAndLoadMore() throws Exception {
        // Fifteen common applications plus one leave make 16. The first load shows 15 rows, newest
        // first: the leave, then the last common one.
        for (int i = 1; i <= 15; i++) {
            submit(zhang, 6, "通用" + i, "1!" + li.get("useroid"));
        }
        submit(zhang, 1, "请假一天", "1!" + li.get("useroid"));
        Activity mine = list(zhang, R.id.r1);
        assertEquals("OFFWORK", rows(mine, 15).get(0).getSptype());
        assertEquals("COMMON", rows(mine, 15).get(1).getSptype());

        // Submitted after the list loaded, so it shows only after a refresh.
        submit(zhang, 2, "打车费", "1!" + li.get("useroid"));
        ListView lv = lv(mine);
        long t = SystemClock.uptimeMillis();
        // A pull-down gesture: DOWN at y 0, MOVE to 300 and then 600, UP at 600, 20 ms apart. The
        // refresh reloads the first page, so EXP is on top and the count is still 15.
        int[] ys = {0, 300, 600, 600};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < ys.length - 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            lv.onTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 10, ys[i], 0));
        }
        waitFor(() -> ((Shenpi) adapter(lv).getItem(0)).getSptype().equals("EXP"));
        assertEquals(15, adapter(lv).getCount());

        // The footer is the wrapping adapter's last item, and its first child is the load-more
        // control.
        ViewGroup footer = (ViewGroup) ((HeaderViewListAdapter) lv.getAdapter()).getView(lv.getAdapter().getCount() - 1, null, lv);
        // Listing the request in down makes the backend fail it, so the first load-more only gives
        // a toast. After removal, the second tap loads the remaining two: 17 rows, with the
        // oldest, "通用1", last.
        backend.store.down.add("WorkService#accraditationlist");
        ShadowToast.reset();
        footer.getChildAt(0).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        backend.store.down.remove("WorkService#accraditationlist");
        footer.getChildAt(0).performClick();
        assertEquals("通用1", backend.store.doc(rows(mine, 17).get(16).getMajorkey()).fields.get("apprcontent"));

        // Row 1 is the leave, since the expense submitted later is now row 0.
        Store.Doc leave = backend.store.doc(rows(mine, 17).get(1).getMajorkey());
        loginAs(li);
        boolean[] done = {false};
        // li approves the leave's first step directly through Global with "AGR", without opening a
        // screen.
        Global.modapproffwork(mine, leave.steps.get(0).id, "1", "AGR", "", answered(done));
        waitFor(() -> done[0]);
        loginAs(zhang);
        // Only the leave has been agreed, so the status filter leaves one row.
        pick(mine, R.id.rel_1, "同意");
        assertEquals("同意", text(mine, R.id.textView1));
        assertEquals(leave.id, rows(mine, 1).get(0).getMajorkey());
        pick(mine, R.id.rel_1, "全部状态");
        rows(mine, 15);
        pick(mine, R.id.rel_2, "通用审批");
        // Two type picks in a row. After settle the list still holds the single EXP row, so a late
        // answer to the first pick does not replace it.
        pick(mine, R.id.rel_2, "报销");
        assertEquals("报销", text(mine, R.id.textView2));
        assertEquals("EXP", rows(mine, 1).get(0).getSptype());
        settle();
        assertEquals(1, adapter(lv).getCount());
        assertEquals("张三的报销", text(adapter(lv).getView(0, null, lv), R.id.tv_title));
        // The expense still waits for li, and its row shows 处理中; the title joins the applicant's
        // name and the kind.
        assertEquals("处理中", text(adapter(lv).getView(0, null, lv), R.id.tv_status));

        // A filter change whose answer has no rows empties the list, and the list view knows it.
        answers(jo -> jo.remove("data"));
        pick(mine, R.id.rel_2, "通用审批");
        rows(mine, 0);
        settle();
        assertEquals(lv.getAdapter().getCount(), lv.getCount());
    }

    @Test
    public void toApproveFiltersByApplicant() throws Exception {
        submit(zhang, 6, "张三的事", "1!" + li.get("useroid"));
        submit(wang, 4, "王五外出", "1!" + li.get("useroid"));
        // zhao's application goes to wang, so li's list holds two rows, wang's newer one first.
        submit(zhao, 6, "不给李四", "1!" + wang.get("useroid"));
        Activity todo = list(li, R.id.r2);
        assertEquals("王五", rows(todo, 2).get(0).getMemname());
        EditText name = (EditText) todo.findViewById(R.id.name);
        name.setText("张");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("张三", rows(todo, 1).get(0).getMemname());
        // Position 1 is the first data row; the list's header takes position 0.
        lv(todo).performItemClick(null, 1, 1);
        Intent open = shadowOf(todo).getNextStartedActivity();
        assertEquals(SPDetailActivity6.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("flag"));
    }

    @Test
    public void detailScreensShowTheirApplication() throws Exception {
        Class<?>[] screens = {SPDetailActivity1.class, SPDetailActivity2.class, SPDetailActivity3.class,
                SPDetailActivity4.class, SPDetailActivity5.class, SPDetailActivity6.class};
        // For kind n, ids[n-1][f] is the view that must show values[n-1][f]; kind 6 checks only
        // two fields.
        int[][] ids = {{R.id.tv0, R.id.tv5, R.id.tv3, R.id.tv12}, {R.id.tv2, R.id.tv6, R.id.tv8, R.id.tv7},
                {R.id.tv2, R.id.tv3, R.id.tv15, R.id.tv13}, {R.id.tv5, R.id.tv6, R.id.tv11, R.id.tv13},
                {R.id.tv5, R.id.tv9, R.id.tv11, R.id.tv12}, {R.id.tv2, R.id.tv3}};
        String[][] values = {{"年假", "事由1", "男", "家里"}, {"事由2", "6222001", "明细", "王收款"},
                {"事由3", "2024-05-01 09:00", "100.00", "高铁"}, {"事由4", "2024-05-01 09:00", "经理", "a@b.cn"},
                {"事由5", "行政部", "2024-05-06 09:00", "2024-05-07 09:00"}, {"事由6", "备注一"}};
        for (int n = 1; n <= 6; n++) {
            // Every kind gets the same two-level flow, li then wang, and both pictures.
            submit(zhang, n, "事由" + n, "1!" + li.get("useroid") + "@2!" + wang.get("useroid"), pics);
        }
        Activity mine = list(zhang, R.id.r1);
        rows(mine, 6);
        for (int n = 1; n <= 6; n++) {
            // Rows are newest first after the header at 0, so kind n sits at position 7 - n: kind
            // 1 at 6, kind 6 at 1.
            lv(mine).performItemClick(null, 7 - n, 7 - n);
            Activity d = next(mine);
            assertEquals(screens[n - 1], d.getClass());
            // The detail fields fill in asynchronously; the applicant's name shows that they have
            // arrived.
            waitFor(() -> text(d, R.id.name).equals("张三"));
            for (int f = 0; f < ids[n - 1].length; f++) {
                assertEquals(values[n - 1][f], text(d, ids[n - 1][f]));
            }
            ListView flow = lv(d);
            assertEquals(2, flow.getAdapter().getCount());
            assertEquals("李四", text(flow.getAdapter().getView(0, null, flow), R.id.name));
            assertEquals("二级审批人", text(flow.getAdapter().getView(1, null, flow), R.id.num));
            assertEquals("赵六", ((GridView) d.findViewById(R.id.gridview)).getAdapter().getItem(0));
            GridView gv = (GridView) d.findViewById(R.id.gridview_pic);
            assertEquals(2, gv.getAdapter().getCount());
            // Tapping the second picture opens the viewer at index 1 of the two URLs, whose page
            // text then reads "2/2".
            gv.getAdapter().getView(1, null, gv).performClick();
            Intent big = shadowOf(d).getNextStartedActivity();
            assertEquals(ImageDetailsActivity.class.getName(), big.getComponent().getClassName());
            assertEquals(1, big.getIntExtra("imagePosition", 0));
            assertEquals(2, big.getStringArrayListExtra("imageUrls").size());
            assertEquals("2/2", text(start(ImageDetailsActivity.class, big), R.id.page_text));
        }
    }

    @Test
    public void approveStepByStepOrEndIt() throws Exception {
        String flow = "1!" + li.get("useroid") + "@2!" + wang.get("useroid");
        submit(zhang, 1, "回老家", flow);
        // Before li acts, wang's to-approve list is empty because the second level has not been
        // reached.
        rows(list(wang, R.id.r2), 0);
        Activity todo = list(li, R.id.r2);
        rows(todo, 1);
        lv(todo).performItemClick(null, 1, 1);
        Activity d = next(todo);
        // opinion4 passes the application on to the next level instead of ending it, as the flow
        // row's "转下一级" below shows.
        decide(d, 0, R.id.opinion4, "请王五定夺");
        assertEquals("审批完成", ShadowToast.getTextOfLatestToast());
        waitFor(() -> text(lv(d).getAdapter().getView(0, null, lv(d)), R.id.cl).equals("转下一级"));

        todo = list(wang, R.id.r2);
        rows(todo, 1);
        lv(todo).performItemClick(null, 1, 1);
        Activity d2 = next(todo);
        // wang acts on flow row 1, his own level.
        decide(d2, 1, R.id.opinion1, "准了");
        ListView replies = (ListView) d2.findViewById(R.id.lv2);
        waitFor(() -> text(replies.getAdapter().getView(1, null, replies), R.id.tv2).equals("同意"));
        // The reply list keeps li's forwarding opinion as row 0 and wang's agreement as row 1.
        assertEquals("回复内容：请王五定夺", text(replies.getAdapter().getView(0, null, replies), R.id.tv3));
        Activity mine = list(zhang, R.id.r1);
        rows(mine, 1);
        assertEquals("同意", text(adapter(lv(mine)).getView(0, null, lv(mine)), R.id.tv_status));

        int[] buttons = {R.id.opinion2, R.id.opinion3};
        String[] labels = {"不同意", "驳回"};
        // Each pass adds one application, so li's list holds 2 and then 3 rows, with the newest at
        // position 1. opinion2 and opinion3 end the flow at li: zhang's list shows the label, and
        // wang's list stays at the one forwarded row.
        for (int i = 0; i < 2; i++) {
            submit(zhang, 6, labels[i], flow);
            todo = list(li, R.id.r2);
            rows(todo, 2 + i);
            lv(todo).performItemClick(null, 1, 1);
            decide(next(todo), 0, buttons[i], labels[i]);
            Activity m = list(zhang, R.id.r1);
            rows(m, 2 + i);
            assertEquals(labels[i], text(adapter(lv(m)).getView(0, null, lv(m)), R.id.tv_status));
            rows(list(wang, R.id.r2), 1);
        }
    }

    /** Runs the main looper half a second more, for answers still on their way. */
    private static void settle() {
        // Keeps the looper running until 500 ms have passed, whatever the screens hold.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void approverActsOnOwnStepAndKeepsOpinionWhenItFails() throws Exception {
        Class<?>[] screens = {SPDetailActivity1.class, SPDetailActivity2.class, SPDetailActivity3.class,
                SPDetailActivity4.class, SPDetailActivity5.class, SPDetailActivity6.class};
        // Suffixes of the request each kind's decision is sent to, used as keys in down.
        String[] kinds = {"offwork", "exp", "busitrip", "gout", "requist", "common"};
        for (int n = 1; n <= 6; n++) {
            submit(zhang, n, "事由" + n, "1!" + li.get("useroid") + "@2!" + wang.get("useroid"));
            // The last doc is taken to be the one just submitted.
            String id = backend.store.docs.get(backend.store.docs.size() - 1).id;
            loginAs(li);
            Activity d = start(screens[n - 1].asSubclass(Activity.class), new Intent().putExtra("id", id).putExtra("flag", "2"));
            waitFor(() -> lv(d).getAdapter() != null && lv(d).getAdapter().getCount() == 2);
            // li taps both flow rows, yet the decision must land on li's own step: the reply
            // checked below is li's "转下一级".
            lv(d).performItemClick(null, 0, 0);
            lv(d).performItemClick(null, 1, 1);
            // With that kind's request down, the first save fails. The popup keeps the typed
            // opinion, and the same popup is used for the retry.
            backend.store.down.add("WorkService#modappr" + kinds[n - 1]);
            d.findViewById(R.id.opinion4).performClick();
            View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            EditText et = (EditText) pop.findViewById(R.id.et_opinion);
            et.setText("请王五定夺");
            ShadowToast.reset();
            pop.findViewById(R.id.save).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("请王五定夺", et.getText().toString());
            backend.store.down.remove("WorkService#modappr" + kinds[n - 1]);
            d.findViewById(R.id.opinion4).performClick();
            ShadowToast.reset();
            pop.findViewById(R.id.save).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("审批完成", ShadowToast.getTextOfLatestToast());
            ListView replies = (ListView) d.findViewById(R.id.lv2);
            waitFor(() -> text(replies.getAdapter().getView(0, null, replies), R.id.tv2).equals("转下一级"));
            assertEquals("回复内容：请王五定夺", text(replies.getAdapter().getView(0, null, replies), R.id.tv3));
            // Row 1 is drawn into row 0's view, and its tv3 must come back empty, so reply text in
            // a reused view does not carry over.
            View reused = replies.getAdapter().getView(1, replies.getAdapter().getView(0, null, replies), replies);
            assertEquals("", text(reused, R.id.tv3));
        }
    }

    @Test
    public void revokeEndsTheApplication() throws Exception {
        submit(zhang, 5, "笔记本", "1!" + li.get("useroid"));
        Activity mine = list(zhang, R.id.r1);
        rows(mine, 1);
        lv(mine).performItemClick(null, 1, 1);
        Activity d = next(mine);
        View revoke = d.findViewById(R.id.itv_2);
        // Waits until the detail has loaded and the button reads "撤销".
        waitFor(() -> text(revoke, R.id.tv).equals("撤销"));
        revoke.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(d.getString(R.string.revoke), ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> text(d, R.id.revoke).equals("已撤销"));
        // After revoking, the button label is emptied and the revoke field reads "已撤销".
        assertEquals("", text(revoke, R.id.tv));

        Activity todo = list(li, R.id.r2);
        rows(todo, 1);
        lv(todo).performItemClick(null, 1, 1);
        Activity d2 = next(todo);
        // li still reaches the approver screen, but saving is refused with "该申请已撤销", and zhang's
        // list then shows the revoked status.
        decide(d2, 0, R.id.opinion1, "同意");
        assertEquals("该申请已撤销", ShadowToast.getTextOfLatestToast());
        assertEquals("已撤销", text(d2, R.id.revoke));
        Activity after = list(zhang, R.id.r1);
        rows(after, 1);
        assertEquals("已撤销", text(adapter(lv(after)).getView(0, null, lv(after)), R.id.tv_status));
    }
}
