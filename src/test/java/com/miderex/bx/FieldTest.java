/*
 * Drives field check-in, the map place picker, and the field and attendance record screens through
 * Robolectric. State is kept in the backend store's outworks list and its files directory. Screens
 * are opened with open and next, and list rows are read through rows. The Global sign calls are
 * run synchronously with call, which waits for a response. waitFor polls until asynchronous
 * location, network or image work has updated the views, since many results arrive on later looper
 * turns.
 */
package com.miderex.bx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fenrizo.ui.ImageDetailActivity;
import com.lantalor.activities.SignInActivity2;
import com.lantalor.activities.SignInDetail;
import com.lantalor.activities.SignInMapActivity;
import com.lantalor.activities.SignInRecordActivity;
import com.lantalor.activities.SignInRecordActivity2;
import com.lantalor.entities.Sign;
import com.lantalor.entities.Sign2;
import com.tellelin.framework.MStringCallback;
import com.tellelin.thm.Global;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Field check-in, the map's place picker, field and attendance records. */
public class FieldTest extends AppTest {
    private Map<String, String> me;

    @Before
    public void people() {
        me = member(company("蓝图科技"), "13800000001", "张三", "abc123");
        loginAs(me);
    }

    @Test
    public void fieldCheckInNeedsPhotoThenIsSavedAndListed() throws Exception {
        SignInActivity2 sign = open(SignInActivity2.class, new Intent());
        BDLocation here = new BDLocation();
        // A fresh BDLocation gives the same parts the screen receives, so its joined province to
        // street number is the address expected on screen.
        String address = here.getProvince() + here.getCity() + here.getDistrict() + here.getStreet() + here.getStreetNumber();
        waitFor(() -> text(sign, R.id.tv_address).equals(address));
        ((EditText) sign.findViewById(R.id.tv_5)).setText("拜访客户");
        sign.findViewById(R.id.ok).performClick();
        // Without a photo, the check-in is refused before anything is sent, so outworks stays
        // empty.
        waitFor(() -> "请上传图片".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.store.outworks.isEmpty());

        photo(sign);
        sign.findViewById(R.id.ok).performClick();
        waitFor(sign::isFinishing);
        assertEquals("外勤打卡成功，已保存", ShadowToast.getTextOfLatestToast());
        // Finishing the check-in screen starts the field record list, which is opened here.
        SignInRecordActivity2 records = next(sign, 0, SignInRecordActivity2.class);
        waitFor(() -> rows(records).size() == 1);
        Sign2 r = FieldTest.<Sign2>rows(records).get(0);
        assertEquals(address + "拜访客户", r.getAddress() + r.getRemark());
        // The saved record names an image file under filesDir, which must hold the uploaded
        // photo's bytes.
        assertTrue(new File(backend.store.filesDir, backend.store.outworks.get(0).get("img")).length() > 0);
    }

    @Test
    public void placePickedOnMapIsSent() throws Exception {
        SignInActivity2 sign = open(SignInActivity2.class, new Intent());
        sign.findViewById(R.id.tv_address).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(sign).getNextStartedActivityForResult();
        assertEquals(SignInMapActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The map is started for a result with request code 100, and the screen reads the picked
        // place from that result.
        assertEquals(100, pick.requestCode);
        SignInMapActivity map = open(SignInMapActivity.class, pick.intent);
        assertEquals("选择地址", text(map, R.id.titlebar_title));
        ListView pois = map.findViewById(R.id.main_pois);
        // More than one place row must appear before index 1 can be picked.
        waitFor(() -> pois.getAdapter() != null && pois.getAdapter().getCount() > 1);
        // Later fixes reuse the one geocoder; a failed reverse geocode (no address, no places) keeps the list.
        Object coder = ReflectionHelpers.getField(map, "geoCoder");
        // Two seconds of idling lets further location fixes arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(coder, ReflectionHelpers.getField(map, "geoCoder"));
        // Reverse geocoding fails here, with null address parts and a null place list, and the
        // place list must still be there afterwards.
        map.onGetReverseGeoCodeResult(ReflectionHelpers.callConstructor(ReverseGeoCodeResult.class,
                ClassParameter.from(ReverseGeoCodeResult.AddressComponent.class, null), ClassParameter.from(List.class, null)));
        PoiInfo poi = (PoiInfo) pois.getAdapter().getItem(1);
        pois.performItemClick(null, 1, 1);
        assertTrue(map.isFinishing());
        shadowOf(sign).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The pick shows as the place's address followed by its name.
        assertEquals(poi.address + poi.name, text(sign, R.id.tv_address));

        photo(sign);
        sign.findViewById(R.id.ok).performClick();
        waitFor(sign::isFinishing);
        BDLocation here = new BDLocation();
        // The saved address is built from the located position, province to street without the
        // street number, not from the text of the picked place.
        assertEquals(here.getProvince() + here.getCity() + here.getDistrict() + here.getStreet(),
                backend.store.outworks.get(0).get("address"));
    }

    @Test
    public void fieldRecordDetailShowsPlaceRemarkAndPhoto() throws Exception {
        Map<String, String> rec = outwork("拜访客户", "p1.jpg");
        // outwork inserts at index 0, so this empty record is row 0 and rec is row 1.
        outwork("", "");
        SignInRecordActivity2 records = open(SignInRecordActivity2.class, new Intent());
        waitFor(() -> rows(records).size() == 2);
        ((ListView) records.findViewById(R.id.lv)).performItemClick(null, 2, 2);
        SignInDetail detail = next(records, 0, SignInDetail.class);
        waitFor(() -> text(detail, R.id.name).equals("张三"));
        assertEquals("时间：" + rec.get("addtime") + "地点：人民路8号拜访客户",
                text(detail, R.id.time) + text(detail, R.id.address) + text(detail, R.id.remark));
        // An icon drawable and a click listener on the image appear once the photo has loaded.
        assertNotNull(((ImageView) detail.findViewById(R.id.iv_icon)).getDrawable());
        View image = detail.findViewById(R.id.image);
        waitFor(image::hasOnClickListeners);
        image.performClick();
        assertEquals(ImageDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        ((ListView) records.findViewById(R.id.lv)).performItemClick(null, 1, 1);
        SignInDetail plain = next(records, 0, SignInDetail.class);
        // A record with no remark shows "分享图片".
        waitFor(() -> text(plain, R.id.remark).equals("分享图片"));
    }

    @Test
    public void attendanceRecordsPageAndShowSuccessOrFailure() {
        SignInRecordActivity list = open(SignInRecordActivity.class, new Intent());
        // With no records yet, the empty view shows.
        waitFor(() -> list.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        for (int i = 0; i < 15; i++) {
            call(cb -> Global.saveSinginfo(list, "1", "116.40", "39.90", "公司", "1", "", cb));
        }
        // The failed check has succyn "0" with a reason, and it is the newest record.
        call(cb -> Global.checkSign(list, "116.50", "39.95", "客户处", "0", "不在打卡范围内", cb));
        list.onRefresh();
        // A refresh loads a first page of 15 rows, and a load-more brings the 16th.
        waitFor(() -> rows(list).size() == 15);
        assertEquals(View.GONE, list.findViewById(R.id.tv_empty).getVisibility());
        list.onLoadMore();
        waitFor(() -> rows(list).size() == 16);
        List<Sign> signs = rows(list);
        assertEquals("客户处0", signs.get(0).getSplace() + signs.get(0).getSuccyn());

        ListView lv = list.findViewById(R.id.lv);
        lv.performItemClick(null, 1, 1);
        SignInDetail failed = next(list, 0, SignInDetail.class);
        // A failed record shows the reason after "失败原因：" and hides the image; a successful one
        // shows "打卡成功".
        waitFor(() -> text(failed, R.id.remark).equals("失败原因：不在打卡范围内"));
        assertEquals("地点：客户处", text(failed, R.id.address));
        assertEquals(View.GONE, failed.findViewById(R.id.image).getVisibility());
        lv.performItemClick(null, 2, 2);
        SignInDetail ok = next(list, 0, SignInDetail.class);
        waitFor(() -> text(ok, R.id.remark).equals("打卡成功"));
    }

    @Test
    public void hoursAndTodaysStatusAnswerFromCompanyAndRecords() throws Exception {
        Activity a = open(SignInRecordActivity.class, new Intent());
        JSONObject hours = call(cb -> Global.getSinginfo(a, cb)).getJSONObject("data");
        // Company hours come back as amstarttime and pmstarttime.
        assertEquals("09:00-18:00", hours.getString("amstarttime") + "-" + hours.getString("pmstarttime"));
        assertEquals("NN", status(a));
        // Status is signin then signout; a saveSinginfo with succyn "0" counts for neither.
        call(cb -> Global.saveSinginfo(a, "1", "116.40", "39.90", "公司", "0", "定位失败", cb));
        assertEquals("NN", status(a));
        call(cb -> Global.saveSinginfo(a, "1", "116.40", "39.90", "公司", "1", "", cb));
        // A successful saveSinginfo sets signin, and a successful checkSign sets signout.
        assertEquals("YN", status(a));
        call(cb -> Global.checkSign(a, "116.40", "39.90", "公司", "1", "", cb));
        assertEquals("YY", status(a));
    }

    private static String status(Activity a) throws Exception {
        // Queries with false as the second argument, and concatenates the two flags, e.g. "YN".
        JSONObject d = call(cb -> Global.querySignStatus(a, false, cb)).getJSONObject("data");
        return d.getString("signin") + d.getString("signout");
    }

    /** A field record of mine in the stand-in, with a stored photo unless img is "". */
    private Map<String, String> outwork(String remark, String img) throws Exception {
        // An empty img stores no file, and the record names no image.
        if (!img.isEmpty()) {
            picture(new File(backend.store.filesDir, img));
        }
        Map<String, String> r = new java.util.HashMap<>();
        r.put("id", backend.store.nextId("o"));
        r.put("useroid", me.get("useroid"));
        // A fixed addtime lets the detail test compare the exact time text.
        r.put("addtime", "2024-05-06 09:10:11");
        r.put("address", "人民路8号");
        r.put("remark", remark);
        r.put("img", img);
        // Inserting at the head keeps records newest first, as the list shows them.
        backend.store.outworks.add(0, r);
        return r;
    }

    /** Picks a photo from the gallery in a's photo view. */
    private static void photo(Activity a) throws Exception {
        a.findViewById(R.id.photo).findViewById(R.id.iv_add).performClick();
        // Item 0 of the source dialog picks from the gallery, as the ACTION_PICK check confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File f = File.createTempFile("photo", ".jpg");
        picture(f);
        // The picked photo is delivered as a file URI to a temporary 8 by 8 JPEG.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    static void picture(File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            // An 8 by 8 bitmap compressed as JPEG at quality 90 gives a small but non-empty image
            // file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The answer of a Global call; fails on a refusal. */
    static JSONObject call(Consumer<MStringCallback> request) {
        // A one-element array lets the anonymous callback hand its answer back to this method.
        JSONObject[] answer = new JSONObject[1];
        request.accept(new MStringCallback() {
            @Override
            public void onResponse(JSONObject response) {
                answer[0] = response;
            }

            @Override
            public void onError(Call call, Exception e) {
                // Any error fails the test at once instead of waiting.
                fail(String.valueOf(e));
            }
        });
        // Blocks until onResponse has run; a response of null would never end the wait.
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        // setup() takes the activity through create, start and resume, so its views and first
        // requests are in place.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Clicks view id (0: none) of a, then opens the screen that a started, which must be c. */
    static <T extends Activity> T next(Activity a, int id, Class<T> c) {
        // Pass 0 when the screen was already started, for example by finishing or by a list tap.
        if (id != 0) {
            a.findViewById(id).performClick();
        }
        // Takes the started intent off the queue, so each started screen can be opened only once.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return open(c, i);
    }

    /** The rows of a's list lv (the header and footer left out). */
    static <T> List<T> rows(Activity a) {
        // A missing adapter gives an empty list.
        ListAdapter ad = ((ListView) a.findViewById(R.id.lv)).getAdapter();
        List<T> out = new ArrayList<>();
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            // Header and footer items are left out because their item is null; the cast to T is
            // unchecked.
            if (ad.getItem(i) != null) {
                out.add((T) ad.getItem(i));
            }
        }
        return out;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
