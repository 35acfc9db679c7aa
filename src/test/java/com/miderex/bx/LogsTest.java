/*
 * Exercises the work-log screens against backend.store: writing day, week and month logs, paging
 * and filtering the sent and received lists, the detail screen and its approval, and saving and
 * editing drafts. Tests either create logs through the UI or seed documents directly with log.
 * They then log in as the writer, the approver or the copy recipient and read list rows back
 * through the ListView adapter. Answers arrive asynchronously, so each step waits with waitFor on
 * a visible result. fails marks a route as down until its error toast appears, and answers and
 * plainAnswers change the JSON of later replies.
 */
package com.miderex.bx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrizo.ui.ImageDetailsActivity;
import com.fenrizo.ui.XListView;
import com.lantalor.activities.ChooseCopyActivity;
import com.lantalor.activities.ChoosePeople;
import com.lantalor.activities.DailyActivity;
import com.lantalor.activities.DailyActivity1;
import com.lantalor.activities.DailyActivity2;
import com.lantalor.activities.DailyDayActivity;
import com.lantalor.activities.DailyDetailActivity;
import com.lantalor.activities.DraftListActivity;
import com.lantalor.activities.Draft_DailyDayActivity;
import com.lantalor.activities.SelectPictureActivity;
import com.lantalor.entities.Daily;
import com.lantalor.entities.Draft;
import com.lantalor.entities.User;
import com.miderex.bx.backend.Store;
import com.tellelin.framework.utils.JsonUtils;
import com.yanzhenjie.permission.runtime.Permission;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Work logs and log drafts through their screens. */
public class LogsTest extends AppTest {
    private Map<String, String> writer, approver, copy;

    @Before
    public void people() {
        Map<String, String> e = company("蓝图科技");
        writer = member(e, "13800000001", "张三", "abc123");
        approver = member(e, "13800000002", "李四", "abc123");
        copy = member(e, "13800000003", "王五", "abc123");
    }

    @Test
    public void writeDayWeekMonthLogs() throws Exception {
        // entries and titles are parallel arrays: k picks the day, week and month log in turn.
        int[] entries = {R.id.f1_ll1, R.id.f1_ll2, R.id.f1_ll3};
        String[] titles = {"写日报", "写周报", "写月报"};
        for (int k = 0; k < 3; k++) {
            loginAs(writer);
            // Storage is granted so that the picture tile opens the picker.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.Group.STORAGE);
            DailyDayActivity day = next(open(DailyActivity.class, new Intent()), entries[k], DailyDayActivity.class);
            assertEquals(titles[k], text(day, R.id.titlebar_title));
            ((EditText) day.findViewById(R.id.tv_1)).setText("完成" + k);
            // This choose checks only the started screen and answers with result code 1. It does
            // not check a request code.
            choose(day, R.id.add1, ChoosePeople.class, 1, new Intent().putExtra("people", user(approver)));
            choose(day, R.id.add5, ChooseCopyActivity.class, 100,
                    new Intent().putExtra("list", new ArrayList<>(Arrays.asList(user(copy)))));
            GridView pics = day.findViewById(R.id.gridview_pic);
            // With no pictures added yet, item 0 is the add tile.
            pics.getAdapter().getView(0, null, pics).findViewById(R.id.child_iv).performClick();
            // A single picker result hands back two files.
            choose(day, 0, SelectPictureActivity.class, Activity.RESULT_OK,
                    new Intent().putExtra("intent_selected_picture", new ArrayList<>(Arrays.asList(picture(), picture()))));
            if (k == 0) {
                // The day log fails once, then goes without both pictures.
                fails("newWork/addlog", () -> day.findViewById(R.id.ok).performClick());
                pics.getAdapter().getView(0, null, pics).findViewById(R.id.child_delete).performClick();
                pics.getAdapter().getView(0, null, pics).findViewById(R.id.child_delete).performClick();
            }
            day.findViewById(R.id.ok).performClick();
            // The screen finishes only after a successful submit.
            waitFor(day::isFinishing);
            assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        }
        // The lists come back as M, W, D, the reverse of the writing order.
        List<String> sent = types(logs(writer, R.id.r1, DailyActivity2.class));
        assertEquals(Arrays.asList("M", "W", "D"), sent);
        // The approver and the copy recipient both see the same logs in the received list r2.
        assertEquals(sent, types(logs(approver, R.id.r2, DailyActivity1.class)));
        assertEquals(sent, types(logs(copy, R.id.r2, DailyActivity1.class)));
        // backend.store.docs keeps the newest first. Index 0 is the month log with its two
        // pictures, and index 2 is the day log whose pictures were deleted.
        assertEquals(2, backend.store.docs.get(0).imgs.size());
        assertEquals(0, backend.store.docs.get(2).imgs.size());
    }

    @Test
    public void listsKeepPagesAndRowsWhenAnswersFail() {
        // Sixteen logs are one more than the 15 rows of the first page, so a load-more is needed
        // to reach the last one.
        for (int i = 0; i < 16; i++) {
            log("d");
        }
        for (String route : Arrays.asList("giveloglist", "sendloglist")) {
            // giveloglist is read by the approver in DailyActivity1, and sendloglist by the writer
            // in DailyActivity2.
            loginAs(route.equals("giveloglist") ? approver : writer);
            Class<? extends Activity> c = route.equals("giveloglist") ? DailyActivity1.class : DailyActivity2.class;
            Activity list = open(c, new Intent());
            // The list activity itself is the pull listener, so its refresh and load-more are
            // called directly.
            XListView.IXListViewListener pull = (XListView.IXListViewListener) list;
            ListView lv = list.findViewById(R.id.lv);
            waitFor(() -> rows(list).size() == 15);
            // A failed load-more must keep the 15 rows. The retry then brings 16, so the page did
            // not move on despite the failure.
            fails("WorkService#" + route, pull::onLoadMore);
            pull.onLoadMore();
            waitFor(() -> rows(list).size() == 16);
            // Answers with data removed make a refresh empty the list, and the adapter count and
            // the ListView count must still agree.
            answers(jo -> jo.remove("data"));
            pull.onRefresh();
            waitFor(() -> rows(list).isEmpty());
            assertEquals(lv.getAdapter().getCount(), lv.getCount());
            // Restores normal answers for the next route and for later tests.
            plainAnswers();
        }
    }

    @Test
    public void listsFilterRefreshAndPage() {
        for (int i = 0; i < 16; i++) {
            log("d");
        }
        // Sixteen day logs plus one week log make 17 in all.
        log("w");
        loginAs(approver);
        DailyActivity1 list = open(DailyActivity1.class, new Intent());
        ListView lv = list.findViewById(R.id.lv);
        waitFor(() -> rows(list).size() == 15);
        ((ViewGroup) lv.getAdapter().getView(16, null, lv)).getChildAt(0).performClick();
        waitFor(() -> rows(list).size() == 17);
        list.findViewById(R.id.rel_1).performClick();
        // rel_1 opens a popup menu. Its third child picks week logs, which leaves the single W log
        // and sets the title to 周报.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(2).performClick();
        waitFor(() -> rows(list).size() == 1);
        assertEquals("W", LogsTest.<Daily>rows(list).get(0).getLogtype());
        assertEquals("周报", text(list, R.id.textView1));
        // This week log is seeded after the filter, so only a refresh can show it.
        log("w");
        long t = SystemClock.uptimeMillis();
        // This is a pull-down by touch. A DOWN at y 0 is followed by 30 MOVE events 20 pixels
        // apart down to y 600, then an UP also at 600, because Math.min caps i at 30. Event times
        // step by 20 ms.
        for (int i = 0; i <= 31; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 31 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 10, Math.min(i, 30) * 20, 0));
        }
        // The refresh keeps the week filter, so the two W logs appear.
        waitFor(() -> rows(list).size() == 2);
    }

    @Test
    public void detailShowsLogAndOpensPicture() throws Exception {
        Store.Doc d = log("d");
        d.fields.put("unfinish", "未完");
        d.fields.put("coordwork", "协调");
        d.fields.put("memo", "备注一");
        // An empty file named p1.jpg is placed in filesDir and listed as the log's image.
        File f = new File(backend.store.filesDir, "p1.jpg");
        new FileOutputStream(f).close();
        d.imgs.add("p1.jpg");
        loginAs(writer);
        DailyActivity2 list = open(DailyActivity2.class, new Intent());
        ListView lv = list.findViewById(R.id.lv);
        waitFor(() -> rows(list).size() == 1);
        // Position 1 is the first row after the header.
        lv.performItemClick(null, 1, 1);
        // An id of 0 is passed because the item click has already started the detail screen.
        DailyDetailActivity detail = next(list, 0, DailyDetailActivity.class);
        // The detail loads asynchronously, so the test waits for the memo, the last field, before
        // reading the others.
        waitFor(() -> text(detail, R.id.tv4).equals("备注一"));
        assertEquals("日报", text(detail, R.id.titlebar_title));
        // compwork, unfinish and coordwork are shown in tv1 to tv3. Joining both sides compares
        // all three at once.
        assertEquals(d.fields.get("compwork") + "未完协调", text(detail, R.id.tv1) + text(detail, R.id.tv2) + text(detail, R.id.tv3));
        // Only the first 10 characters of created, the date part, are shown.
        assertEquals(d.created.substring(0, 10), text(detail, R.id.tv5));
        assertEquals("王五", ((GridView) detail.findViewById(R.id.gridview)).getAdapter().getItem(0));
        // A step still open shows the approver's name followed by the pending text in time.
        assertEquals("李四处理中...", rowText(detail.findViewById(R.id.lv), 0, R.id.name, R.id.time));
        GridView pics = detail.findViewById(R.id.gridview_pic);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rel_pic).getVisibility());
        pics.getAdapter().getView(0, null, pics).performClick();
        Intent img = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageDetailsActivity.class.getName(), img.getComponent().getClassName());
        // The image list holds the file URL that the store builds for p1.jpg.
        assertEquals(Arrays.asList(backend.store.fileUrl("p1.jpg")), img.getStringArrayListExtra("imageUrls"));
    }

    @Test
    public void approverReviewsReceivedLog() {
        log("m");
        loginAs(approver);
        DailyActivity1 list = open(DailyActivity1.class, new Intent());
        waitFor(() -> rows(list).size() == 1);
        ((ListView) list.findViewById(R.id.lv)).performItemClick(null, 1, 1);
        DailyDetailActivity detail = next(list, 0, DailyDetailActivity.class);
        ListView lv = detail.findViewById(R.id.lv);
        // The steps load asynchronously, and the single seeded step gives one row.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        // Clicking the step row as the approver opens the opinion popup.
        lv.performItemClick(null, 0, 0);
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.et_opinion)).setText("同意，继续");
        pop.findViewById(R.id.save).performClick();
        waitFor(() -> "审批完成".equals(ShadowToast.getTextOfLatestToast()));
        // Once the step is approved, the time column changes from the pending text to the apprtime
        // the backend stored for the step.
        waitFor(() -> !rowText(lv, 0, R.id.time).equals("处理中..."));
        assertEquals("同意，继续", rowText(lv, 0, R.id.opinion));
        assertEquals(backend.store.docs.get(0).steps.get(0).apprtime, rowText(lv, 0, R.id.time));
    }

    @Test
    public void backOnFilledLogSavesDraft() {
        loginAs(writer);
        // flag W opens the week log form directly.
        DailyDayActivity day = open(DailyDayActivity.class, new Intent().putExtra("flag", "W"));
        ((EditText) day.findViewById(R.id.tv_1)).setText("周总结");
        day.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(day::isFinishing);
        assertEquals("已保存到草稿箱", ShadowToast.getTextOfLatestToast());
        DraftListActivity box = open(DraftListActivity.class, new Intent());
        waitFor(() -> rows(box).size() == 1);
        // The draft list reports the type id in lower case, w for the week log.
        assertEquals("w", LogsTest.<Draft>rows(box).get(0).getTypeId());
    }

    @Test
    public void logDraftChangedAndSubmitted() {
        // A seeded month log is turned into a draft by setting the flag and removing its steps.
        Store.Doc d = log("m");
        d.draft = true;
        d.steps.clear();
        loginAs(writer);
        // hoid carries the draft's id, and the screen loads the draft's fields from it.
        Intent extras = new Intent().putExtra("flag", "M").putExtra("hoid", d.id);
        Draft_DailyDayActivity draft = open(Draft_DailyDayActivity.class, extras);
        EditText done = draft.findViewById(R.id.tv_1);
        // Waits until the loaded text equals the seeded compwork.
        waitFor(() -> done.getText().toString().equals(d.fields.get("compwork")));
        done.setText("改过的");
        draft.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Saving an existing draft shows a different toast from saving a new one.
        waitFor(() -> "已保存修改".equals(ShadowToast.getTextOfLatestToast()));

        // Reopening the draft shows that the changed text was stored.
        Draft_DailyDayActivity again = open(Draft_DailyDayActivity.class, extras);
        waitFor(() -> text(again, R.id.tv_1).equals("改过的"));
        choose(again, R.id.add1, ChoosePeople.class, 1, new Intent().putExtra("people", user(approver)));
        again.findViewById(R.id.ok).performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        List<Daily> sent = logs(writer, R.id.r1, DailyActivity2.class);
        assertEquals("M改过的", sent.get(0).getLogtype() + sent.get(0).getCompwork());
        // Submitting the draft leaves no draft document behind.
        assertTrue(backend.store.docs.stream().noneMatch(x -> x.draft));
    }

    /** A log of the writer with the approver and the copy recipient, seeded in the stand-in. */
    private Store.Doc log(String kind) {
        Store s = backend.store;
        Store.Doc d = new Store.Doc();
        d.id = s.nextId("L");
        d.kind = kind;
        d.owner = writer.get("useroid");
        d.created = Store.now();
        d.fields.put("compwork", "工作" + d.id);
        Store.Step st = new Store.Step();
        st.id = s.nextId("ld");
        st.rseq = 1;
        st.userId = approver.get("useroid");
        d.steps.add(st);
        d.notes.add(copy.get("useroid"));
        // Inserted at index 0, which matches the newest-first order that the tests read through
        // docs.get(0).
        s.docs.add(0, d);
        return d;
    }

    /** Runs action while route answers as a failing server does, until its error is shown. */
    static void fails(String route, Runnable action) {
        // Toasts are reset first so that an older message ending in 500 cannot satisfy the wait.
        // The route is removed only after the error has shown, so a retry afterwards is answered
        // normally.
        ShadowToast.reset();
        backend.store.down.add(route);
        action.run();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("500"));
        backend.store.down.remove(route);
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Clicks view id (0: none) of a, then opens the screen that a started, which must be c. */
    private static <T extends Activity> T next(Activity a, int id, Class<T> c) {
        if (id != 0) {
            a.findViewById(id).performClick();
        }
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return open(c, i);
    }

    /** Clicks view id (0: none) of a, which starts c for a result, and answers with code and data. */
    private static void choose(Activity a, int id, Class<?> c, int code, Intent data) {
        if (id != 0) {
            a.findViewById(id).performClick();
        }
        // This uses getNextStartedActivity, so unlike FormsTest's choose it does not check the
        // request code.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        shadowOf(a).receiveResult(i, code, data);
    }

    /** The logs that u sees in a list opened from the work-report page through the view id. */
    private List<Daily> logs(Map<String, String> u, int id, Class<? extends Activity> c) {
        loginAs(u);
        Activity list = next(open(DailyActivity.class, new Intent()), id, c);
        // Waits for the adapter to exist before the rows are read.
        waitFor(() -> ((ListView) list.findViewById(R.id.lv)).getAdapter() != null);
        return rows(list);
    }

    private static <T> List<T> rows(Activity a) {
        ListAdapter ad = ((ListView) a.findViewById(R.id.lv)).getAdapter();
        List<T> out = new ArrayList<>();
        // A null adapter gives an empty list. Null items are skipped, so only data rows are
        // counted.
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            if (ad.getItem(i) != null) {
                // The cast is unchecked, so a wrong T fails only where the caller uses the item.
                out.add((T) ad.getItem(i));
            }
        }
        return out;
    }

    private static List<String> types(List<Daily> logs) {
        List<String> out = new ArrayList<>();
        for (Daily d : logs) {
            out.add(d.getLogtype());
        }
        return out;
    }

    private static String rowText(ListView lv, int row, int... ids) {
        // Builds a fresh row view and joins the texts of the given ids in order.
        View v = lv.getAdapter().getView(row, null, lv);
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(((TextView) v.findViewById(id)).getText());
        }
        return sb.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static User user(Map<String, String> u) {
        try {
            return JsonUtils.parse2Obj(backend.store.userJson(u).toString(), User.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A small picture file, as the picture picker hands back. */
    private static String picture() throws Exception {
        // A small JPEG in a temp file, passed by path as the picker's result.
        File f = File.createTempFile("log", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }
}
