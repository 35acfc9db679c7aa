/*
 * Drives the drafts box and the six draft form screens through Robolectric, checking the results
 * against the backend store. Each test seeds drafts straight into backend.store.docs with the
 * draft helpers, then opens DraftListActivity with box() and reads rows through rows and row. Rows
 * are tapped with openRow, and the form helpers borrowed from FormsTest fill in the screens. List
 * position 0 is the header, so row r sits at position r + 1. Endpoints named in backend.store.down
 * fail, which lets tests check what survives a failed request.
 */
package com.miderex.bx;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrizo.ui.XSwipeListView;
import com.lantalor.activities.ChooseCopyActivity;
import com.lantalor.activities.DraftListActivity;
import com.lantalor.activities.Draft_DailyDayActivity;
import com.lantalor.activities.Draft_SPActivity1;
import com.lantalor.activities.Draft_SPActivity2;
import com.lantalor.activities.Draft_SPActivity3;
import com.lantalor.activities.Draft_SPActivity4;
import com.lantalor.activities.Draft_SPActivity5;
import com.lantalor.activities.Draft_SPActivity6;
import com.lantalor.activities.ShenpiActivity;
import com.lantalor.activities.ShenpiActivity1;
import com.miderex.bx.backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.miderex.bx.FormsTest.FORMS;
import static com.miderex.bx.FormsTest.approver;
import static com.miderex.bx.FormsTest.choose;
import static com.miderex.bx.FormsTest.confirm;
import static com.miderex.bx.FormsTest.pickDate;
import static com.miderex.bx.FormsTest.pictures;
import static com.miderex.bx.FormsTest.settle;
import static com.miderex.bx.FormsTest.steps;
import static com.miderex.bx.FormsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drafts box (草稿箱): list and pages, open and change, submit, swipe to delete, clear. */
public class DraftsTest extends AppTest {
    /**
     * Draft screens in the same order as FORMS, so FORMS[i] opens in SCREENS.get(i).
     */
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(Draft_SPActivity1.class,
            Draft_SPActivity2.class, Draft_SPActivity3.class, Draft_SPActivity4.class, Draft_SPActivity5.class,
            Draft_SPActivity6.class);
    /**
     * Parallel tables, indexed alike: the kind code of a draft, the field holding its main text,
     * and the label the box shows for it, e.g. index 6 is "d", "compwork", 日报.
     */
    private static final String[] KINDS = {"qj", "bx", "cc", "wc", "wp", "ty", "d", "w", "m"};
    private static final String[] MAIN = {"offreason", "expitems", "tripmission", "goutreson", "resdscr", "apprcontent",
            "compwork", "compwork", "compwork"};
    private static final String[] NAMES = {"请假", "报销", "出差", "外出", "物品领用", "通用审批", "日报", "周报", "月报"};
    /**
     * Add buttons for approver levels 1 to 6; level l uses ADD[l - 1].
     */
    private static final int[] ADD = {R.id.add1, R.id.add2, R.id.add3, R.id.add4, R.id.add6, R.id.add7};

    /**
     * copy is the person chosen as the copy recipient when a draft is submitted.
     */
    private Map<String, String> me, other, copy;
    private final List<Map<String, String>> approvers = new ArrayList<>();

    @Before
    public void people() {
        // All members share one company; the six approvers get phones 13800000000 to 13800000005
        // and names 审批人1 to 审批人6.
        Map<String, String> co = company("蓝天科技");
        me = member(co, "13900000001", "张三", "abc123");
        other = member(co, "13900000002", "李四", "abc123");
        copy = member(co, "13900000003", "王五", "abc123");
        for (int i = 0; i < 6; i++) {
            approvers.add(member(co, "1380000000" + i, "审批人" + (i + 1), "abc123"));
        }
        loginAs(me);
    }

    /** A draft of owner as a form or log screen leaves one: its fields under the posted names. */
    private Store.Doc draft(Map<String, String> owner, String kind, String... fields) {
        // fields are name/value pairs; an odd count throws at fields[i + 1].
        Store s = backend.store;
        Store.Doc d = new Store.Doc();
        d.id = s.nextId("h");
        d.kind = kind;
        d.owner = owner.get("useroid");
        d.draft = true;
        d.created = Store.now();
        for (int i = 0; i < fields.length; i += 2) {
            d.fields.put(fields[i], fields[i + 1]);
        }
        s.docs.add(d);
        return d;
    }

    /** A draft of form f with each of its texts as "草稿<name>" (a leave: type 1, 2 days). */
    private Store.Doc draft(FormsTest.Form f) {
        // Every form's draft carries type 1 and offdays 2, not only the leave form; the other
        // forms just hold the two extra fields.
        Store.Doc d = draft(me, f.kind, "type", "1", "offdays", "2");
        // f.texts alternates a view id (Integer) with the posted field name (String); each field
        // is stored as "草稿" plus that name.
        for (int i = 0; i < f.texts.length; i += 2) {
            d.fields.put((String) f.texts[i + 1], "草稿" + f.texts[i + 1]);
        }
        return d;
    }

    @Test
    public void listsEveryKindNewestFirstByPages() {
        // Sixteen drafts cycle through the nine kinds; the other person's draft and the submitted
        // one must not be listed.
        List<Store.Doc> seeded = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            seeded.add(draft(me, KINDS[i % 9], MAIN[i % 9], "草稿" + i));
        }
        draft(other, "qj", "offreason", "别人的");
        draft(me, "bx", "expitems", "已提交").draft = false;
        DraftListActivity box = box();
        // The first page holds 15 of the 16.
        assertEquals(15, rows(box).getCount());
        for (int r = 0; r < 9; r++) {
            // Row r shows draft 15 - r, e.g. row 0 is draft 15, kind 15 % 9 = 6, so "日报草稿15".
            assertEquals(NAMES[(15 - r) % 9] + "草稿" + (15 - r), row(box, r));
        }
        draft(me, "bx", "expitems", "新草稿");
        pull(box);
        assertEquals("报销新草稿", row(box, 0));
        // A pull reloads only the first page, so the count stays 15 even though the new draft now
        // leads.
        assertEquals(15, rows(box).getCount());
        more(box);
        // Paging in loads the remaining two of the 17; the oldest, draft 0, ends up last.
        assertEquals(17, rows(box).getCount());
        assertEquals("请假草稿0", row(box, 16));

        ListView lv = box.findViewById(R.id.lv);
        // Position 2 is row 1, seeded draft 15, a daily log, which opens the log screen with flag
        // "D" and the draft id as hoid.
        lv.performItemClick(null, 2, 0);
        Intent log = shadowOf(box).getNextStartedActivity();
        assertEquals(Draft_DailyDayActivity.class.getName(), log.getComponent().getClassName());
        assertEquals("D" + seeded.get(15).id, log.getStringExtra("flag") + log.getStringExtra("hoid"));
    }

    @Test
    public void draftOfEachFormOpensChangesAndSaves() {
        for (int i = 0; i < FORMS.length; i++) {
            FormsTest.Form f = FORMS[i];
            // Each new draft is the newest, so it sits in row 0.
            Store.Doc d = draft(f);
            Activity a = openRow(box(), 0, SCREENS.get(i), d);
            for (int k = 0; k < f.texts.length; k += 2) {
                assertEquals("草稿" + f.texts[k + 1], text(a, (Integer) f.texts[k]));
            }
            if (f.kind.equals("qj")) {
                // Type "1" is shown as 年假, and offdays 2 as 2.
                assertEquals("年假2", text(a, R.id.tv_type) + text(a, R.id.tv_day));
            }
            ((TextView) a.findViewById((Integer) f.texts[0])).setText("改过");
            // itv_1 saves the changes; the draft is kept as a draft and only the changed field is
            // updated.
            a.findViewById(R.id.itv_1).performClick();
            confirm("是否保存修改？", R.id.btn_ok);
            settle();
            assertEquals("已保存修改", ShadowToast.getTextOfLatestToast());
            assertTrue(a.isFinishing());
            assertTrue(d.draft);
            assertEquals("改过", d.fields.get(f.texts[1]));
        }
    }

    /** Each draft goes out with its approvers (the going-out one on all six levels) and leaves the box. */
    @Test
    public void draftsSubmittedLeaveTheBoxForMyApplications() throws Exception {
        for (int i = 0; i < FORMS.length; i++) {
            FormsTest.Form f = FORMS[i];
            Store.Doc d = draft(f);
            Activity a = openRow(box(), 0, SCREENS.get(i), d);
            for (int k = 0; k < f.dates.length; k += 2) {
                pickDate(a, (Integer) f.dates[k]);
            }
            // The going-out form ("wc") is given all six levels; the others get two.
            int levels = f.kind.equals("wc") ? 6 : 2;
            StringBuilder want = new StringBuilder();
            for (int l = 1; l <= levels; l++) {
                approver(a, ADD[l - 1], l, approvers.get(l - 1));
                // Builds the string steps(d) must return, e.g. two levels give "1 <id1> 2 <id2>".
                want.append(l == 1 ? "" : " ").append(l).append(" ").append(approvers.get(l - 1).get("useroid"));
            }
            choose(a, R.id.add5, ChooseCopyActivity.class, 100, 100,
                    new Intent().putExtra("list", new ArrayList<>(Collections.singletonList(user(copy)))));
            pictures(a, 1);
            a.findViewById(R.id.ok).performClick();
            settle();
            assertEquals(f.kind, "提交成功", ShadowToast.getTextOfLatestToast());
            assertFalse(d.draft);
            assertEquals(want.toString(), steps(d));
            assertEquals(Collections.singletonList(copy.get("useroid")), d.notes);
            assertEquals(1, d.imgs.size());
        }
        // Every submitted draft leaves the box.
        assertEquals(0, rows(box()).getCount());
        Activity page = Robolectric.buildActivity(ShenpiActivity.class, new Intent()).setup().get();
        // r1 opens my applications, which must list six, one for each draft screen.
        page.findViewById(R.id.r1).performClick();
        Activity mine = Robolectric.buildActivity(ShenpiActivity1.class, shadowOf(page).getNextStartedActivity()).setup().get();
        settle();
        assertEquals(6, rows(mine).getCount());
    }

    @Test
    public void swipeDeletesADraftAndClearEmptiesTheBox() {
        for (int i = 0; i < 3; i++) {
            draft(me, KINDS[i], MAIN[i], "草稿" + i);
        }
        Store.Doc others = draft(other, "qj", "offreason", "别人的");
        DraftListActivity box = box();
        XSwipeListView lv = box.findViewById(R.id.lv);
        layout(lv);
        // Child 0 is the header, so child 1 is the first row, the newest draft (出差草稿2).
        View first = lv.getChildAt(1);
        float y = first.getTop() + first.getHeight() / 2f;
        // A drag from near the right edge to x 20 across the middle of the row opens its delete
        // action and turns off row clicks.
        touch(lv, MotionEvent.ACTION_DOWN, lv.getWidth() - 20, y);
        touch(lv, MotionEvent.ACTION_MOVE, 20, y);
        touch(lv, MotionEvent.ACTION_UP, 20, y);
        View delete = first.findViewById(R.id.swipe_action);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertFalse(lv.canClick());
        delete.performClick();
        settle();
        assertEquals(2, rows(box).getCount());
        // The deleted row is gone, and the store drops its doc: of four docs, three are left.
        assertEquals("报销草稿1", row(box, 0));
        assertEquals(3, backend.store.docs.size());

        // itv_2 clears the box; only drafts of the logged-in person go, so the other person's
        // draft remains.
        box.findViewById(R.id.itv_2).performClick();
        confirm("确定清空草稿箱？", R.id.btn_ok);
        settle();
        assertEquals("草稿箱已清空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(box).getCount());
        assertEquals(Collections.singletonList(others), backend.store.docs);
    }

    /** A failed refresh or next page loses no rows and skips no page; the box clears with no list shown. */
    @Test
    public void failedListRequestsLoseNoDrafts() {
        for (int i = 0; i < 16; i++) {
            draft(me, "bx", "expitems", "草稿" + i);
        }
        DraftListActivity box = box();
        backend.store.down.add("SystemService/logDraftList");
        // With the list endpoint failing, both the refresh and the next page fail.
        pull(box);
        more(box);
        backend.store.down.remove("SystemService/logDraftList");
        // The failed next page did not move the page counter, so this request fetches page two and
        // all 16 rows show, the oldest last.
        more(box);
        assertEquals(16, rows(box).getCount());
        assertEquals("报销草稿0", row(box, 15));

        backend.store.down.add("SystemService/logDraftList");
        // This box opens with no rows, because its first list request fails, yet clearing still
        // removes every draft in the store.
        DraftListActivity unlisted = box();
        unlisted.findViewById(R.id.itv_2).performClick();
        confirm("确定清空草稿箱？", R.id.btn_ok);
        settle();
        assertEquals("草稿箱已清空", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.store.docs.isEmpty());
    }

    /** A draft whose detail fails to load closes, so no empty form is saved over it. */
    @Test
    public void draftThatFailsToLoadCloses() {
        // Detail endpoints of the six forms, in FORMS order.
        String[] details = {"approffwork", "apprexp", "apprbusitrip", "apprgout", "apprrequist", "apprcommon"};
        for (int i = 0; i < FORMS.length; i++) {
            Store.Doc d = draft(FORMS[i]);
            DraftListActivity box = box();
            // Endpoints added to down stay there for the rest of this test, so later forms open
            // with the earlier endpoints failing as well.
            backend.store.down.add("WorkService#" + details[i]);
            assertTrue(details[i], openRow(box, 0, SCREENS.get(i), d).isFinishing());
        }
        backend.store.down.add("WorkService#logdetail");
        assertTrue(log(draft(me, "d", "compwork", "日志")).isFinishing());
    }

    /** Pictures deleted after a refused or failed submit are not sent with the draft. */
    @Test
    public void deletedPicturesAreNotSentWithADraft() throws Exception {
        for (int i = 0; i < FORMS.length; i++) {
            FormsTest.Form f = FORMS[i];
            Store.Doc d = draft(f);
            Activity a = openRow(box(), 0, SCREENS.get(i), d);
            // Submitting with two pictures but no dates or approvers is refused, and the doc stays
            // a draft.
            pictures(a, 2);
            a.findViewById(R.id.ok).performClick();
            settle();
            assertTrue(d.draft);
            // The pictures are removed before the second, valid submit; none may go with the
            // draft.
            deletePictures(a, 2);
            for (int k = 0; k < f.dates.length; k += 2) {
                pickDate(a, (Integer) f.dates[k]);
            }
            approver(a, R.id.add1, 1, approvers.get(0));
            a.findViewById(R.id.ok).performClick();
            settle();
            assertEquals(f.kind, "提交成功", ShadowToast.getTextOfLatestToast());
            assertEquals(f.kind, 0, d.imgs.size());
        }
        Store.Doc d = draft(me, "d", "compwork", "日志");
        Activity a = log(d);
        pictures(a, 2);
        approver(a, R.id.add1, 1, approvers.get(0));
        // For the daily log, the refusal comes from a failing submit endpoint instead.
        backend.store.down.add("SystemService/logDraftTj");
        a.findViewById(R.id.ok).performClick();
        settle();
        backend.store.down.remove("SystemService/logDraftTj");
        deletePictures(a, 2);
        a.findViewById(R.id.ok).performClick();
        settle();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertFalse(d.draft);
        assertEquals(0, d.imgs.size());
    }

    /** The daily log draft d opened as the box opens it. */
    private static Activity log(Store.Doc d) {
        // Same extras as the box sends for a log row: flag "D" and the draft id under hoid.
        Intent i = new Intent().putExtra("flag", "D").putExtra("hoid", d.id);
        Activity a = Robolectric.buildActivity(Draft_DailyDayActivity.class, i).setup().get();
        settle();
        return a;
    }

    /** Deletes the first of a's pictures n times. */
    private static void deletePictures(Activity a, int n) {
        GridView g = a.findViewById(R.id.gridview_pic);
        for (int k = 0; k < n; k++) {
            // The first view is fetched again after each delete, because the remaining pictures
            // shift down.
            g.getAdapter().getView(0, null, g).findViewById(R.id.child_delete).performClick();
        }
    }

    /** Taps the load-more row at the foot of the list. */
    private static void more(DraftListActivity box) {
        ListView lv = box.findViewById(R.id.lv);
        ListAdapter all = lv.getAdapter();
        ((ViewGroup) all.getView(all.getCount() - 1, null, lv)).getChildAt(0).performClick();
        settle();
    }

    private static DraftListActivity box() {
        DraftListActivity box = Robolectric.buildActivity(DraftListActivity.class, new Intent()).setup().get();
        settle();
        return box;
    }

    /** The list's own adapter, without its header and footer. */
    private static ListAdapter rows(Activity list) {
        // Unwrapping drops the header and footer, so counts and indexes are those of the drafts
        // alone.
        return ((HeaderViewListAdapter) ((ListView) list.findViewById(R.id.lv)).getAdapter()).getWrappedAdapter();
    }

    /** Row r as shown: its kind and its text. */
    private static String row(Activity box, int r) {
        View v = rows(box).getView(r, null, box.findViewById(R.id.lv));
        // Joins the kind label and the content text, e.g. "报销草稿1".
        return text(v, R.id.draft_kind) + text(v, R.id.draft_content);
    }

    /** Taps row r of the box, which opens c for draft d. */
    private static Activity openRow(DraftListActivity box, int r, Class<? extends Activity> c, Store.Doc d) {
        ((ListView) box.findViewById(R.id.lv)).performItemClick(null, r + 1, 0);
        // The box passes the draft's id under "id"; a different target screen or id fails here.
        Intent i = shadowOf(box).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        assertEquals(d.id, i.getStringExtra("id"));
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        settle();
        return a;
    }

    /** Pulls the list down past its header and lets go. */
    private static void pull(DraftListActivity box) {
        ListView lv = box.findViewById(R.id.lv);
        layout(lv);
        // A drag from y 10 to 400 pulls the header far enough to start a refresh on release.
        touch(lv, MotionEvent.ACTION_DOWN, 50, 10);
        touch(lv, MotionEvent.ACTION_MOVE, 50, 200);
        touch(lv, MotionEvent.ACTION_MOVE, 50, 400);
        touch(lv, MotionEvent.ACTION_UP, 50, 400);
        settle();
        // The drag must not be read as a tap on a row.
        assertNull(shadowOf(box).getNextStartedActivity());
    }

    private static void layout(ListView lv) {
        // Views get no real size until measured, so the list is laid out at 480 by 800 before
        // coordinates, children or touches are used.
        shadowOf(Looper.getMainLooper()).idle();
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; each event is recycled once it has been
        // dispatched.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
