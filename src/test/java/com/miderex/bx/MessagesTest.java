/*
 * Drives the message list, the leave-record screen and the Global message calls against the
 * in-test backend, with staff filing leave applications to boss as the fixture. The leave helper
 * files through Global.addapproffwork and can approve through Global.modapproffwork, each under
 * its own login, so every test calls loginAs again before opening a screen. Checks read screen
 * text and the backend store, polling with waitFor until screens have loaded. The type and date
 * helpers work the leave screen's pop-ups, and date walks the dialog's view tree to reach its
 * DatePicker.
 */
package com.miderex.bx;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.miderex.bx.acts.WebViewActivity4HD;
import com.lantalor.activities.MessageXtActivity;
import com.lantalor.activities.RestActivity;
import com.lantalor.entities.Rest;
import com.lantalor.entities.SystemMessage;
import com.miderex.bx.backend.Store;
import com.tellelin.thm.Global;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.miderex.bx.FieldTest.call;
import static com.miderex.bx.FieldTest.next;
import static com.miderex.bx.FieldTest.open;
import static com.miderex.bx.FieldTest.rows;
import static com.miderex.bx.FieldTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** System messages and leave records. */
public class MessagesTest extends AppTest {
    private final Context c = RuntimeEnvironment.getApplication();
    /**
     * Year prefix from the backend's clock, so leave dates given as "-MM-dd HH:mm" and the dates
     * picked below all fall in the current year.
     */
    private final String year = Store.now().substring(0, 4);
    /**
     * Set afresh before each test: staff (张三) applies for leave and boss (李四) approves, both in
     * one company.
     */
    private Map<String, String> staff, boss;

    @Before
    public void people() {
        Map<String, String> e = company("蓝图科技");
        staff = member(e, "13800000001", "张三", "abc123");
        boss = member(e, "13800000002", "李四", "abc123");
    }

    @Test
    public void messagesFromApprovalsOpenReadAndAllRead() {
        // Two pending applications from staff give boss two messages, one per application.
        leave("1", "-03-01 09:00", "-03-01 18:00", "1", false);
        leave("2", "-03-02 09:00", "-03-02 12:00", "3", false);
        loginAs(boss);
        MessageXtActivity list = open(MessageXtActivity.class, new Intent().putExtra("name", "系统消息"));
        assertEquals("系统消息", text(list, R.id.titlebar_title));
        waitFor(() -> rows(list).size() == 2);
        ListView lv = list.findViewById(R.id.lv);
        // ListView positions run one ahead of rows(list): the click at position 1 opens
        // rows(list).get(0). A row's text is title plus state, 未读 while unread.
        assertEquals("张三的请假申请待您审批未读", row(lv, 1));
        lv.performItemClick(null, 1, 1);
        SystemMessage m = FieldTest.<SystemMessage>rows(list).get(0);
        // Opening a message flags it read in the store, after which its row's state reads 已读.
        waitFor(() -> backend.store.messages.get(0).get("bl_read").equals("Y"));
        assertEquals("张三的请假申请待您审批已读", row(lv, 1));
        // The same click starts the notice page, titled with the message's tittle and loading
        // Global.NOTICE followed by its msgid.
        WebViewActivity4HD page = next(list, 0, WebViewActivity4HD.class);
        assertEquals(m.getTittle(), text(page, R.id.titlebar_title));
        assertEquals(Global.NOTICE + m.getMsgid(), shadowOf((WebView) page.findViewById(R.id.wv_c)).getLastLoadedUrl());

        // Mark-all asks for confirmation; only after btn_ok are all stored messages flagged read,
        // and position 2, the second message, ends in 已读 too.
        list.findViewById(R.id.tv_yd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> backend.store.messages.stream().allMatch(x -> x.get("bl_read").equals("Y")));
        waitFor(() -> row(lv, 2).endsWith("已读"));
    }

    @Test
    public void globalMessageCallsAnswerFromTheSameMessages() throws Exception {
        // Both applications are approved, so staff, the applicant, gets one result message for
        // each.
        leave("1", "-03-01 09:00", "-03-01 18:00", "1", true);
        leave("2", "-03-02 09:00", "-03-02 12:00", "3", true);
        loginAs(staff);
        // The unread count is 2, one per approved application.
        assertEquals("2", call(cb -> Global.getMessageNumber(c, cb)).getJSONObject("data").getString("num"));
        // Filtering by kind: "qj" returns the approval results titled 您的请假申请已同意, while "bx"
        // returns no rows since only leave was filed.
        JSONObject unread = call(cb -> Global.getSystemMessageList(c, false, "qj", 1, cb));
        assertEquals("您的请假申请已同意", unread.getJSONArray("data").getJSONObject(0).getString("tittle"));
        assertEquals(0, call(cb -> Global.getSystemMessageList(c, false, "bx", 1, cb)).getJSONArray("data").length());
        String first = unread.getJSONArray("data").getJSONObject(0).getString("msgid");
        // Deleting one message by its msgid drops the count to 1 and leaves one row in the notice
        // list.
        call(cb -> Global.deleteMessage(c, first, cb));
        assertEquals("1", call(cb -> Global.getMessageNumber(c, cb)).getJSONObject("data").getString("num"));
        assertEquals(1, call(cb -> Global.systemNotice(c, false, 1, cb)).getJSONArray("data").length());
    }

    @Test
    public void leaveListFiltersByTypeAndDatesWithTotals() {
        // Three approved records (two of type "1", one of type "2") and one pending type-"1"
        // record; the screen holds 3 rows, so the pending one is left out.
        leave("1", "-03-01 09:00", "-03-02 18:00", "2", true);
        leave("1", "-06-10 09:00", "-06-10 18:00", "1", true);
        leave("2", "-04-01 09:00", "-04-01 13:00", "4", true);
        leave("1", "-07-01 09:00", "-07-01 18:00", "1", false);
        loginAs(staff);
        RestActivity rest = open(RestActivity.class, new Intent());
        waitFor(() -> rows(rest).size() == 3);
        // With no type chosen yet, both totals are blank.
        assertEquals("", text(rest, R.id.allnum) + text(rest, R.id.num));

        // Index 0 of the pop-up is 年假 and keeps the two type-"1" records, newest first: 06-10
        // comes before 03-01.
        type(rest, 0);
        waitFor(() -> rows(rest).size() == 2);
        assertEquals("年假", text(rest, R.id.tv1));
        // num is allnum less the approved days of the type: 5 less 2+1 gives 2.
        assertEquals("5/2", text(rest, R.id.allnum) + "/" + text(rest, R.id.num));
        Rest r = FieldTest.<Rest>rows(rest).get(0);
        assertEquals(year + "-06-10 09:00" + "1", r.getSdate() + r.getOffdays());

        // A start of May 1 leaves only the June record; an end of May 1 then leaves none.
        date(rest, R.id.tv2, 5);
        waitFor(() -> rows(rest).size() == 1);
        assertEquals(year + "-05-01", text(rest, R.id.tv2));
        date(rest, R.id.tv3, 5);
        waitFor(() -> rows(rest).isEmpty());

        // Index 1 covers the 4-day type-"2" record: 40 less 4 gives 36.
        type(rest, 1);
        waitFor(() -> text(rest, R.id.allnum).equals("40"));
        assertEquals("36", text(rest, R.id.num));

        // An answer with no totals shows its rows and no totals; one with no rows empties the list.
        answers(jo -> jo.optJSONArray("data2").remove(0));
        // answers edits the backend's following replies; moving the start to January 1 brings the
        // April record back into range.
        date(rest, R.id.tv2, 1);
        waitFor(() -> rows(rest).size() == 1);
        assertEquals("", text(rest, R.id.allnum) + text(rest, R.id.num));
        answers(jo -> jo.remove("data"));
        // onRefresh reloads under the same filters, this time from a reply without its data array.
        rest.onRefresh();
        waitFor(() -> rows(rest).isEmpty());
        ListView lv = rest.findViewById(R.id.lv);
        // The ListView's count must keep up with its adapter after the empty reply.
        assertEquals(lv.getAdapter().getCount(), lv.getCount());
    }

    /** Staff's leave application to boss through Global's own calls; boss approves it if approve. */
    private void leave(String type, String start, String end, String days, boolean approve) {
        // The approver string is "1!" followed by boss's useroid, and no attachments are sent.
        loginAs(staff);
        call(cb -> Global.addapproffwork(c, "事由", year + start, year + end, days, "张三", "", "", "", "", "", "",
                "", "1!" + boss.get("useroid"), "", new File[0], type, cb));
        // The application just filed is the last doc in the store, and its first step is the one
        // boss approves.
        Store.Doc d = backend.store.docs.get(backend.store.docs.size() - 1);
        if (approve) {
            // The caller is left logged in as whoever acted last, so tests log in again
            // afterwards.
            loginAs(boss);
            call(cb -> Global.modapproffwork(c, d.steps.get(0).id, "1", "AGR", "同意", cb));
        }
    }

    /** Chooses the type at index i in the type pop-up. */
    private static void type(RestActivity rest, int i) {
        // Clicks only once the activity has loaded typelist, so the pop-up has types to list.
        waitFor(() -> ReflectionHelpers.getField(rest, "typelist") != null);
        rest.findViewById(R.id.tv1).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv)).performItemClick(null, i, i);
    }

    /** Picks the first of month (1-12) of this year in the date picker of view id. */
    private void date(RestActivity rest, int id, int month) {
        rest.findViewById(id).performClick();
        // Polls until the latest dialog is the AlertDialog that the click opens.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        List<View> all = new ArrayList<>();
        all.add(d.getWindow().getDecorView());
        // Breadth-first walk: children are appended to all while it is read, so the index loop
        // visits them too until no unread views remain.
        for (int i = 0; i < all.size(); i++) {
            // DatePicker months count from 0, so month 5 sets index 4, May 1, which the test reads
            // back as year-05-01.
            if (all.get(i) instanceof DatePicker) {
                ((DatePicker) all.get(i)).updateDate(Integer.parseInt(year), month - 1, 1);
            } else if (all.get(i) instanceof ViewGroup) {
                for (int k = 0; k < ((ViewGroup) all.get(i)).getChildCount(); k++) {
                    all.add(((ViewGroup) all.get(i)).getChildAt(k));
                }
            }
        }
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Builds the row view afresh from the adapter instead of reading a visible child; the empty
     * string makes + join the two CharSequences as a String.
     */
    private static String row(ListView lv, int position) {
        View v = lv.getAdapter().getView(position, null, lv);
        return ((TextView) v.findViewById(R.id.msg_title)).getText() + "" + ((TextView) v.findViewById(R.id.msg_state)).getText();
    }
}
