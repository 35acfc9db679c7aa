/*
 * Drives the drafts list's swipe-to-delete with synthetic touch sequences, and the picture picker
 * through a content provider that serves a fixed list of file paths. drag turns a start and an end
 * point into a full down, move and up gesture, so equal points give a tap. Pictures answers every
 * query with its static PATHS list, which the picker test fills with temporary files before
 * registering the provider.
 */
package com.miderex.bx;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.fenrizo.ui.XListView;
import com.fenrizo.ui.XSwipeListView;
import com.lantalor.activities.DraftListActivity;
import com.lantalor.activities.Draft_SPActivity1;
import com.lantalor.activities.SelectPictureActivity;
import com.miderex.bx.backend.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The swipe that the drafts box rests on (a tap while a row shows its delete action only closes
 * it), and the picture picker that the forms attach pictures through.
 */
public class UiTest extends AppTest {

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        // Sends a DOWN, five evenly spaced MOVEs 10 ms apart, and an UP at 60 ms; for x from 250
        // to 50 the moves fall at 210, 170, 130, 90 and 50. It then idles 500 ms so that any
        // settling work finishes.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static float middleOf(XListView lv, int position) {
        // The child index is relative to the first visible position, and the result is that row's
        // vertical centre in list coordinates.
        View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
        return (row.getTop() + row.getBottom()) / 2f;
    }

    @Test
    public void aTapWhileADraftIsSwipedOnlyClosesIt() {
        Map<String, String> me = member(company("星河科技"), "13800000001", "张三", "abc123");
        loginAs(me);
        // Two draft "qj" documents owned by the logged-in member are added, so the drafts box
        // lists them.
        for (String reason : new String[]{"看病", "搬家"}) {
            Store.Doc d = new Store.Doc();
            d.id = backend.store.nextId("h");
            d.kind = "qj";
            d.owner = me.get("useroid");
            d.draft = true;
            d.created = Store.now();
            d.fields.put("offreason", reason);
            backend.store.docs.add(d);
        }
        DraftListActivity box = Robolectric.buildActivity(DraftListActivity.class, new Intent()).setup().get();
        XSwipeListView lv = box.findViewById(R.id.lv);
        // The test waits for four child views; positions 1 and 2 are then used as the two draft
        // rows.
        waitFor(() -> lv.getChildCount() == 4);
        float y1 = middleOf(lv, 1), y2 = middleOf(lv, 2);
        View action1 = lv.getChildAt(1).findViewById(R.id.swipe_action);

        // A 200-pixel leftward drag on row 1 reveals its delete action and blocks clicks on the
        // list.
        drag(lv, 250, y1, 50, y1);
        assertEquals(View.VISIBLE, action1.getVisibility());
        assertFalse(lv.canClick());

        // A tap on row 2 must only close row 1's action and open nothing.
        drag(lv, 100, y2, 100, y2);
        assertEquals(View.GONE, action1.getVisibility());
        assertTrue(lv.canClick());
        assertNull("the tap that closes a row opens nothing", shadowOf(box).getNextStartedActivity());

        // With no row open, the same tap now opens the draft.
        drag(lv, 100, y2, 100, y2);
        assertEquals(Draft_SPActivity1.class.getName(), shadowOf(box).getNextStartedActivity().getComponent().getClassName());
    }

    /** The device's picture store: five pictures on the storage. */
    public static class Pictures extends ContentProvider {
        /**
         * PATHS is static, so the test can fill it before Robolectric creates the provider. query
         * ignores the URI and selection and puts each path in the single requested column, so the
         * projection must name exactly one column.
         */
        static final List<String> PATHS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String p : PATHS) {
                c.addRow(new Object[]{p});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only reads are served, so writes throw.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }

    @Test
    public void pictureGridTicksAtMostFourInAllAndReturnsTheNewOnes() throws Exception {
        // PATHS is cleared because static state would otherwise carry over from another test.
        Pictures.PATHS.clear();
        for (int i = 0; i < 5; i++) {
            // Temporary files are used so that each path exists on disk.
            File f = File.createTempFile("pic" + i, ".jpg");
            Pictures.PATHS.add(f.getPath());
        }
        Robolectric.setupContentProvider(Pictures.class, "media");
        List<String> paths = Pictures.PATHS;
        // The first path is passed as already chosen; the grid then offers only the other four, so
        // grid index i maps to paths i+1.
        Intent in = new Intent().putStringArrayListExtra("allSelectedPicture", new ArrayList<>(paths.subList(0, 1)));
        SelectPictureActivity a = Robolectric.buildActivity(SelectPictureActivity.class, in).setup().get();
        GridView gv = a.findViewById(R.id.gv_pictures);
        assertEquals("the chosen one is not offered again", 4, gv.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            // The preselected picture counts toward the limit of 4, so ticks at 0, 1 and 2 are
            // accepted and the tick at 3 is refused with a toast.
            gv.performItemClick(null, i, i);
        }
        assertEquals("最多选择4张图片", ShadowToast.getTextOfLatestToast());
        // Unticking index 0 (paths 1) and ticking index 3 (paths 4) leaves paths 2, 3 and 4
        // ticked; the preselected paths 0 is not returned.
        gv.performItemClick(null, 0, 0);
        gv.performItemClick(null, 3, 3);
        a.findViewById(R.id.tv_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Arrays.asList(paths.get(2), paths.get(3), paths.get(4)),
                shadowOf(a).getResultIntent().getSerializableExtra("intent_selected_picture"));
    }
}
