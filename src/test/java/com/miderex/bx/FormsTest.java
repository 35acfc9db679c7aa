/*
 * Drives each approval form end to end under Robolectric, looping over FORMS in every test and
 * checking both the toasts and what backend.store holds afterwards. The static helpers work in a
 * fixed order: open builds the approval page, clicks the form's entry and builds the started form;
 * fill types the texts and picks the dates; approver and choose answer screens started for a
 * result; pictures adds images through the grid; and settle lets running HTTP calls finish before
 * it drains the main looper. The members created in the @Before method are shared by all tests,
 * and documents pile up in backend.store across the loop's iterations.
 */
package com.miderex.bx;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantalor.activities.BaoxiaoActivity;
import com.lantalor.activities.ChooseCopyActivity;
import com.lantalor.activities.ChoosePeople;
import com.lantalor.activities.GoOutActivity;
import com.lantalor.activities.QingjiaActivity;
import com.lantalor.activities.SelectPictureActivity;
import com.lantalor.activities.ShenpiActivity;
import com.lantalor.activities.TongyongActivity;
import com.lantalor.activities.WaichuActivity;
import com.lantalor.activities.WupinActivity;
import com.lantalor.entities.User;
import com.miderex.bx.backend.Store;
import com.tellelin.framework.utils.JsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The six approval forms, opened from the 审批 page: submit, refusals, save as a draft, optional rows. */
public class FormsTest extends AppTest {
    /**
     * A form: its entry on the 审批 page, its screen and kind, the texts typed (view id, posted name),
     * the date rows (row id, posted name), its first required message, and its table with an
     * optional row (colid, row id) and another optional row (0: none).
     */
    static class Form {
        final int entry;
        final Class<? extends Activity> screen;
        final String kind, required, table, colid;
        /**
         * Flat pairs: each even index holds an Integer view id and the odd index after it holds
         * the posted field name. fill and assertTyped step by 2 and cast the even entry, so the
         * pairs must stay complete and in this order.
         */
        final Object[] texts, dates;
        /**
         * An otherRow of 0 means the form has no second optional row, and
         * optionalRowsFollowTheSetting then skips its GONE check.
         */
        final int row, otherRow;

        Form(int entry, Class<? extends Activity> screen, String kind, Object[] texts, Object[] dates, String required,
             String table, String colid, int row, int otherRow) {
            this.entry = entry;
            this.screen = screen;
            this.kind = kind;
            this.texts = texts;
            this.dates = dates;
            this.required = required;
            this.table = table;
            this.colid = colid;
            this.row = row;
            this.otherRow = otherRow;
        }
    }

    /**
     * FORMS[0] is the leave form of kind qj. fill and assertTyped handle its extra type and day
     * pickers, and the last check of optionalRowsFollowTheSetting opens it again.
     */
    static final Form[] FORMS = {
            new Form(R.id.f1_ll1, QingjiaActivity.class, "qj", new Object[]{R.id.tv_1, "offreason"},
                    new Object[]{R.id.ll_1, "sdate", R.id.ll_2, "edate"}, "请输入申请原因", "U_APPR_OFFWORK_H", "SEX", R.id.ll3, R.id.ll4),
            new Form(R.id.f1_ll2, BaoxiaoActivity.class, "bx",
                    new Object[]{R.id.tv_1, "expitems", R.id.tv_2, "expamount", R.id.tv_3, "exppurp", R.id.tv_4, "billinfo"},
                    new Object[0], "请输入报销项目", "U_APPR_EXP_H", "CARDNO", R.id.ll_5, R.id.ll_6),
            new Form(R.id.f1_ll3, GoOutActivity.class, "cc",
                    new Object[]{R.id.tv_1, "tripmission", R.id.tv_2, "tripdays", R.id.tv_3, "tripplace", R.id.tv_4, "detladdr"},
                    new Object[]{R.id.ll_1, "sdata", R.id.ll_2, "edate"}, "请输入出差任务", "U_APPR_BUSITRIP_H", "PEERNAME", R.id.ll_7, R.id.ll_8),
            new Form(R.id.f1_ll4, WaichuActivity.class, "wc", new Object[]{R.id.tv_1, "goutreson", R.id.tv_2, "goutdays"},
                    new Object[]{R.id.ll_1, "sdate", R.id.ll_2, "edate"}, "请输入外出原因", "U_APPR_GOUT_H", "GOUTPLACE", R.id.ll3, R.id.ll4),
            new Form(R.id.f1_ll5, WupinActivity.class, "wp",
                    new Object[]{R.id.tv_1, "resdscr", R.id.tv_2, "reqquant", R.id.tv_3, "purpose"},
                    new Object[0], "请输入物品名称", "U_APPR_REQUIST_H", "SPEC", R.id.ll6, R.id.ll5),
            new Form(R.id.f1_ll6, TongyongActivity.class, "ty", new Object[]{R.id.et_1, "apprcontent"},
                    new Object[0], "请输入审批内容", "U_APPR_COMMON_H", "MEMO", R.id.et_2, 0)};

    /**
     * These members are created afresh before every test. Their useroid values are what the stored
     * owner, steps and notes are compared against.
     */
    private Map<String, String> me, first, second, copy1, copy2;

    @Before
    public void people() {
        Map<String, String> co = company("蓝天科技");
        me = member(co, "13900000001", "张三", "abc123");
        first = member(co, "13900000002", "李四", "abc123");
        second = member(co, "13900000003", "王五", "abc123");
        copy1 = member(co, "13900000004", "赵六", "abc123");
        copy2 = member(co, "13900000005", "钱七", "abc123");
        // Everything after this runs as the submitter, so the owner of each stored document is
        // this member's useroid.
        loginAs(me);
    }

    @Test
    public void eachFormSubmitsWithApproversCopiesAndPictures() throws Exception {
        for (Form f : FORMS) {
            Activity a = open(f);
            fill(a, f);
            approver(a, R.id.add1, 1, first);
            approver(a, R.id.add2, 2, second);
            // Copy recipients use request and result code 100, while an approver uses its level
            // for both. The grid count after this proves that both recipients were added.
            choose(a, R.id.add5, ChooseCopyActivity.class, 100, 100,
                    new Intent().putExtra("list", new ArrayList<>(Arrays.asList(user(copy1), user(copy2)))));
            assertEquals(2, ((GridView) a.findViewById(R.id.gridview)).getAdapter().getCount());
            pictures(a, 2);
            a.findViewById(R.id.ok).performClick();
            settle();
            // The kind is passed as the assertion message, so a failure names the form that broke.
            assertEquals(f.kind, "提交成功", ShadowToast.getTextOfLatestToast());
            assertTrue(a.isFinishing());
            // Each kind is submitted once per test, so the first document of that kind is the one
            // just sent.
            Store.Doc d = docs(f.kind).get(0);
            assertEquals(me.get("useroid"), d.owner);
            assertTyped(a, f, d);
            // steps renders each step as rseq, a space and userId, joined by spaces, so two levels
            // read as 1, the first id, 2, the second id, in stored order.
            assertEquals("1 " + first.get("useroid") + " 2 " + second.get("useroid"), steps(d));
            assertEquals(Arrays.asList(copy1.get("useroid"), copy2.get("useroid")), d.notes);
            assertEquals(2, d.imgs.size());
            // The second stored image name resolves to a non-empty file under filesDir, which
            // shows that the bytes were uploaded and not only the name.
            assertTrue(new File(backend.store.filesDir, d.imgs.get(1)).length() > 0);
        }
    }

    @Test
    public void missingFieldOrSkippedLevelIsRefusedAndNothingSent() throws Exception {
        for (Form f : FORMS) {
            Activity a = open(f);
            // Choosing level 2 before level 1 is refused with a toast, and the people picker must
            // not start.
            a.findViewById(R.id.add2).performClick();
            assertEquals("请选择初级审批人", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
            // Submitting an empty form shows this form's first required message.
            a.findViewById(R.id.ok).performClick();
            assertEquals(f.required, ShadowToast.getTextOfLatestToast());
            // settle runs first so that any request that did go out would already have reached the
            // store before the emptiness check.
            settle();
            assertTrue(backend.store.docs.isEmpty());
            assertFalse(a.isFinishing());
        }
    }

    /** Pictures picked and then deleted before the submit are not uploaded. */
    @Test
    public void deletedPicturesAreNotSent() throws Exception {
        for (Form f : FORMS) {
            Activity a = open(f);
            pictures(a, 2);
            a.findViewById(R.id.ok).performClick();
            // The submit is refused here, so both pictures are still in the grid when they are
            // deleted.
            assertEquals(f.required, ShadowToast.getTextOfLatestToast());
            for (int i = 0; i < 2; i++) {
                GridView g = a.findViewById(R.id.gridview_pic);
                // This always deletes the tile at position 0, because after each delete the next
                // picture moves up to 0. Two clicks remove both pictures.
                g.getAdapter().getView(0, null, g).findViewById(R.id.child_delete).performClick();
            }
            fill(a, f);
            approver(a, R.id.add1, 1, first);
            a.findViewById(R.id.ok).performClick();
            settle();
            assertEquals(f.kind, "提交成功", ShadowToast.getTextOfLatestToast());
            // No pictures remain, so the stored document lists no images.
            assertEquals(f.kind, 0, docs(f.kind).get(0).imgs.size());
        }
    }

    @Test
    public void backAsksToSaveADraft() throws Exception {
        for (Form f : FORMS) {
            Activity a = open(f);
            fill(a, f);
            // Clicking itv_1 must bring up the save prompt. Confirming with btn_ok stores a draft
            // and finishes the form.
            a.findViewById(R.id.itv_1).performClick();
            confirm("是否保存到草稿箱？", R.id.btn_ok);
            settle();
            assertEquals("已保存到草稿箱", ShadowToast.getTextOfLatestToast());
            assertTrue(a.isFinishing());
            Store.Doc d = docs(f.kind).get(0);
            assertTrue(d.draft);
            // No approvers were chosen, so the draft holds no steps.
            assertTrue(d.steps.isEmpty());
            assertTyped(a, f, d);

            // A second open of the same form is cancelled at the prompt. It still finishes but
            // adds no document, which leaves only the draft from above.
            Activity again = open(f);
            fill(again, f);
            again.onBackPressed();
            confirm("是否保存到草稿箱？", R.id.btn_cancel);
            settle();
            assertTrue(again.isFinishing());
            assertEquals(1, docs(f.kind).size());
        }
    }

    @Test
    public void optionalRowsFollowTheSetting() throws Exception {
        for (Form f : FORMS) {
            // shownColumns maps a table to the columns it shows. Naming only colid must make row
            // VISIBLE and keep otherRow GONE. Each form has its own table, so the entries from
            // earlier rounds do not interfere.
            backend.store.shownColumns.put(f.table, Collections.singletonList(f.colid));
            Activity a = open(f);
            assertEquals(f.colid, View.VISIBLE, a.findViewById(f.row).getVisibility());
            if (f.otherRow != 0) {
                assertEquals(f.colid, View.GONE, a.findViewById(f.otherRow).getVisibility());
            }
        }
        // With no setting at all, the leave form's optional row ll3 stays hidden.
        backend.store.shownColumns.clear();
        assertEquals(View.GONE, open(FORMS[0]).findViewById(R.id.ll3).getVisibility());
    }

    /** The form f as the 审批 page opens it, with its first answers in. */
    static Activity open(Form f) {
        // setup takes the page through create, start and resume, so its click listeners are in
        // place.
        Activity page = Robolectric.buildActivity(ShenpiActivity.class, new Intent()).setup().get();
        page.findViewById(f.entry).performClick();
        // Robolectric records started activities instead of launching them. The form is built from
        // the recorded intent so that the extras set by the page reach it.
        Intent i = shadowOf(page).getNextStartedActivity();
        assertEquals(f.screen.getName(), i.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(f.screen, i).setup().get();
        // Lets the form's first requests answer before the caller inspects it.
        settle();
        return a;
    }

    /** Waits until no request is on the way, then runs what their answers posted to the main thread. */
    static void settle() {
        // runningCallsCount counts the calls OkHttp's dispatcher is executing. Once it is 0, their
        // callbacks have been posted, and idle runs them on the main looper.
        waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types f's texts (each its posted name), picks its dates and, for a leave, the type 年假 and 1 day. */
    static void fill(Activity a, Form f) {
        // Each typed text is 填 followed by the posted name, so assertTyped can rebuild the
        // expected value from the same pair.
        for (int i = 0; i < f.texts.length; i += 2) {
            ((TextView) a.findViewById((Integer) f.texts[i])).setText("填" + f.texts[i + 1]);
        }
        // Only the row ids are used here; the posted names are checked later by assertTyped.
        for (int i = 0; i < f.dates.length; i += 2) {
            pickDate(a, (Integer) f.dates[i]);
        }
        if (f.kind.equals("qj")) {
            // The leave form also needs a type. ll_0 opens a list dialog and item 0 is the first
            // type, which hides ll_h. ll_days then opens a dialog whose tv2 sets one day.
            // assertTyped expects type 1 and offdays 1 from these picks.
            a.findViewById(R.id.ll_0).performClick();
            Dialog types = ShadowDialog.getLatestDialog();
            ((ListView) types.findViewById(R.id.lv)).performItemClick(null, 0, 0);
            assertEquals("年假", ((TextView) a.findViewById(R.id.tv_type)).getText().toString());
            assertEquals(View.GONE, a.findViewById(R.id.ll_h).getVisibility());
            a.findViewById(R.id.ll_days).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv2).performClick();
        }
    }

    /** The stored fields hold what was typed and picked. */
    static void assertTyped(Activity a, Form f, Store.Doc d) {
        for (int i = 0; i < f.texts.length; i += 2) {
            assertEquals("填" + f.texts[i + 1], d.fields.get(f.texts[i + 1]));
        }
        // The first date pair is shown in tv_start and the second in tv_end, so i/2 gives 0 and
        // then 1. This array covers at most two date pairs.
        int[] shown = {R.id.tv_start, R.id.tv_end};
        for (int i = 0; i < f.dates.length; i += 2) {
            String picked = ((TextView) a.findViewById(shown[i / 2])).getText().toString();
            // The shown value must be a four-digit year, two-digit month and day, a space, then
            // two-digit hours and minutes. The stored field must equal it exactly.
            assertTrue(picked.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
            assertEquals(picked, d.fields.get(f.dates[i + 1]));
        }
        if (f.kind.equals("qj")) {
            // The picks made in fill are stored as codes: the first type gives 1, and one day
            // gives offdays 1.
            assertEquals("1", d.fields.get("type"));
            assertEquals("1", d.fields.get("offdays"));
        }
    }

    static void pickDate(Activity a, int row) {
        // The row click opens the date dialog through the main looper. Idling lets the dialog
        // appear, the positive button accepts its preset value, and the second idle runs the
        // resulting update.
        a.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks u on an approval level through ChoosePeople, which answers with the level as its code. */
    static void approver(Activity a, int add, int level, Map<String, String> u) {
        // The request code and the result code are both the level, so level 2 expects request 2
        // and answers with code 2.
        choose(a, add, ChoosePeople.class, level, level, new Intent().putExtra("people", user(u)));
    }

    /** Clicks view id (0: none), which starts c with the request code, and answers with code and data. */
    static void choose(Activity a, int id, Class<?> c, int request, int code, Intent data) {
        if (id != 0) {
            a.findViewById(id).performClick();
        }
        // This consumes the next recorded start-for-result. Each call must therefore follow the
        // click that started the screen before any other start is recorded.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(c.getName(), r.intent.getComponent().getClassName());
        assertEquals(request, r.requestCode);
        // receiveResult delivers the code and data to the activity's onActivityResult.
        shadowOf(a).receiveResult(r.intent, code, data);
    }

    /** Adds n pictures through the grid's add tile (storage granted) and the picture picker. */
    static void pictures(Activity a, int n) throws Exception {
        // Granted first so that the add tile's storage check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GridView g = a.findViewById(R.id.gridview_pic);
        for (int k = 0; k < n; k++) {
            // The add tile is the last grid item, and each added picture pushes it one place
            // further. getCount() minus 1 is therefore re-read on every pass.
            g.getAdapter().getView(g.getAdapter().getCount() - 1, null, g).findViewById(R.id.child_iv).performClick();
            // An 8 by 8 JPEG gives the upload a real, non-empty file.
            File f = File.createTempFile("form", ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // An id of 0 means the tile click above has already started the picker, so choose only
            // answers it with request code 0 and RESULT_OK.
            choose(a, 0, SelectPictureActivity.class, 0, Activity.RESULT_OK,
                    new Intent().putExtra("intent_selected_picture", new ArrayList<>(Collections.singletonList(f.getPath()))));
        }
        // The grid holds n pictures plus the add tile.
        assertEquals(n + 1, g.getAdapter().getCount());
    }

    /** The open dialog shows text; clicks its button. */
    static void confirm(String text, int button) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(text, ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
        d.findViewById(button).performClick();
    }

    static List<Store.Doc> docs(String kind) {
        // Filters the shared docs list by kind and keeps the store's order.
        return backend.store.docs.stream().filter(d -> d.kind.equals(kind)).collect(Collectors.toList());
    }

    static String steps(Store.Doc d) {
        return d.steps.stream().map(s -> s.rseq + " " + s.userId).collect(Collectors.joining(" "));
    }

    static User user(Map<String, String> u) {
        try {
            // Round-trips the member through JSON, so the User has the same shape the app reads
            // from the server. Any parse failure is rethrown unchecked, so callers need no throws
            // clause.
            return JsonUtils.parse2Obj(backend.store.userJson(u).toString(), User.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
