/*
 * Exercises UI parts, payment helpers and the version request by building each under Robolectric
 * and driving it as a caller would. Pages are opened with real intents, and their WebView clients,
 * dialogs and toasts are reached through Robolectric shadows. Three tab hosts are put inside small
 * host classes (Page, TabsFragment, ShopActivity, MainTabsActivity) that record what their title
 * listeners report, and checkTabs runs one sequence of checks against two of them. The picture
 * test passes a picture from a pager view, through the shared MBitmap holder, into the full-screen
 * detail page and then to the Pictures folder on storage.
 */
package com.miderex.bx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.fenrizo.ui.Chooser;
import com.fenrizo.ui.Click4DetailImageView;
import com.fenrizo.ui.ConfirmDialog2;
import com.fenrizo.ui.FragItem;
import com.fenrizo.ui.FragmentHost4Act2;
import com.fenrizo.ui.FragmentHostForShop;
import com.fenrizo.ui.FragmentHostPlus;
import com.fenrizo.ui.GoodPicPagerAdapter;
import com.fenrizo.ui.HorizontalDetailTextView;
import com.fenrizo.ui.ImageDetailActivity;
import com.fenrizo.ui.ImageTextViewLeft;
import com.fenrizo.ui.MBitmap;
import com.fenrizo.ui.OnTitleClickListener;
import com.lantalor.activities.ETPayWebViewActivity;
import com.miderex.bx.acts.WebViewActivity4HD;
import com.tellelin.framework.BaseFragmentActivity;
import com.tellelin.framework.listener.MDialogListener;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.thm.Global;
import com.wx.PayUtils;
import com.wx.WXPayModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parts that no screen of the app places yet, each used the way a caller would. */
public class StandalonePartsTest extends AppTest {

    /**
     * Builds a new, fully set-up plain FragmentActivity on each call, so started intents and shown
     * dialogs from one test do not carry into the next.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void payPageShowsTitleLoadsUrlAndHandsOutOtherLinks() {
        String url = backend.url() + "pay.html";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ETPayWebViewActivity.class)
                .putExtra("title", "在线支付").putExtra("url", url);
        // setup() runs the activity through create, start and resume, so the title and the first
        // load are in place before any assertion runs.
        Activity page = Robolectric.buildActivity(ETPayWebViewActivity.class, start).setup().get();
        assertEquals("在线支付", ((TextView) page.findViewById(R.id.titlebar_title)).getText().toString());
        WebView wv = page.findViewById(R.id.wv_c);
        // The shadow records the last URL given to loadUrl, which shows that the "url" extra
        // reached the WebView unchanged.
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());

        View status = page.findViewById(R.id.load_status);
        // Progress below 100 keeps load_status visible, and reaching 100 hides it with GONE rather
        // than INVISIBLE.
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 40);
        assertEquals(View.VISIBLE, status.getVisibility());
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
        assertEquals(View.GONE, status.getVisibility());

        // A non-http scheme returns true, so the WebView does not load it, and it is passed on as
        // an ACTION_VIEW intent carrying the same URI.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "weixin://wap/pay?prepayid=1"));
        Intent out = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", out.getDataString());

        // The itv_1 view in the title bar closes the page.
        page.findViewById(R.id.itv_1).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void webPagesStayWhenNoAppOpensALinkOrDownload() {
        // With activity checking on, startActivity throws when no activity resolves the intent, so
        // this test shows that both pages absorb that failure instead of closing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (Class<? extends Activity> c : Arrays.asList(WebViewActivity4HD.class, ETPayWebViewActivity.class)) {
            Intent start = new Intent(RuntimeEnvironment.getApplication(), c)
                    .putExtra("title", "说明文档").putExtra("url", backend.url() + "pay.html");
            Activity page = Robolectric.buildActivity(c, start).setup().get();
            WebView wv = page.findViewById(R.id.wv_c);
            // No activity handles the "noapp" scheme, yet the link is still reported as handled.
            assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "noapp://open?id=1"));
            // A blob download with an empty user agent and disposition goes through the same
            // no-handler path, and the page must stay open.
            shadowOf(wv).getDownloadListener().onDownloadStart("blob:" + backend.url() + "f1", "", "", "application/pdf", 10);
            assertFalse(page.isFinishing());
        }
    }

    @Test
    public void wechatPayWithoutWechatTellsTheUserAndSendsNothing() {
        Activity host = activity();
        // The order is parsed from JSON in the same way as a server answer, using the field names
        // that WXPayModel maps.
        WXPayModel order = JsonUtils.parse2Obj("{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"package1\":\"Sign=WXPay\",\"sign\":\"s\"}", WXPayModel.class);
        // WeChat is not installed under Robolectric, so pay must show the install toast and start
        // nothing.
        new PayUtils(host).pay(order);
        assertEquals("您尚未安装微信，或者微信版本过低，不能完成支付，请安装最新版本微信。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /**
     * Minimal page that shows the "text" argument, so a test can tell which page is attached by
     * reading its text; only instances made through of() carry that argument.
     */
    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            TextView tv = new TextView(getContext());
            tv.setText(getArguments().getString("text"));
            return tv;
        }

        static Page of(String text) {
            Page page = new Page();
            Bundle args = new Bundle();
            args.putString("text", text);
            page.setArguments(args);
            return page;
        }
    }

    /**
     * Puts a FragmentHostPlus inside a fragment to cover the nested case; tapped collects the
     * positions that the title listener reports.
     */
    public static class TabsFragment extends Fragment {
        FragmentHostPlus host;
        final List<Integer> tapped = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            host = new FragmentHostPlus(getContext());
            host.addItem(new FragItem("待审批", Page.of("待审批的申请")));
            // The true flag and the count 3 on the second item are what make checkTabs find its
            // unread label visible with the text "3".
            host.addItem(new FragItem("已审批", Page.of("已审批的申请"), true, 3));
            host.bindParentFragment(this);
            host.setOnTitleClickListener(new OnTitleClickListener() {
                @Override
                public void onTitleClick(View v, FragItem item, int position) {
                    tapped.add(position);
                }
            });
            // commit runs after both items and the listener are set, and the host is returned as
            // this fragment's view.
            host.commit();
            return host;
        }
    }

    /**
     * The same layout with FragmentHostForShop hosted directly in an activity, with an unread
     * count of 5 on the second title.
     */
    public static class ShopActivity extends BaseFragmentActivity {
        FragmentHostForShop host;
        final List<Integer> tapped = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            host = new FragmentHostForShop(this);
            host.addItem(new FragItem("全部", Page.of("全部的记录")));
            host.addItem(new FragItem("未读", Page.of("未读的记录"), true, 5));
            host.setOnTitleClickListener(new OnTitleClickListener() {
                @Override
                public void onTitleClick(View v, FragItem item, int position) {
                    tapped.add(position);
                }
            });
            host.commit();
            setContentView(host);
        }
    }

    /**
     * Records the title views themselves rather than positions, and neither item carries an unread
     * count.
     */
    public static class MainTabsActivity extends BaseFragmentActivity {
        FragmentHost4Act2 host;
        final List<View> titles = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            host = new FragmentHost4Act2(this);
            host.addItem(new FragItem("工作台", Page.of("工作台")));
            host.addItem(new FragItem("我的", Page.of("我的")));
            host.setOnTitleClickListener((v, item, position) -> titles.add(v));
            host.commit();
            setContentView(host);
        }
    }

    /** Checks the titles, the unread label, the first page, then a tap on the second title. */
    private static void checkTabs(View host, Supplier<FragItem> current, List<Integer> tapped, String[] titles, String unread, String[] pages) {
        // The condition is true from the start, so this call is made only for what waitFor does
        // before it checks, ahead of reading the title row.
        waitFor(() -> true);
        LinearLayout titleRow = host.findViewById(R.id.ll_titlecontainer);
        // There is one title view for each addItem call, so there must be exactly two.
        assertEquals(2, titleRow.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(titles[i], ((TextView) titleRow.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        // The first item has no unread flag, so its badge is GONE, while the flagged second item
        // shows its count as text.
        assertEquals(View.GONE, titleRow.getChildAt(0).findViewById(R.id.fl_unreadcount).getVisibility());
        assertEquals(View.VISIBLE, titleRow.getChildAt(1).findViewById(R.id.fl_unreadcount).getVisibility());
        assertEquals(unread, ((TextView) titleRow.getChildAt(1).findViewById(R.id.tv_unreadcount)).getText().toString());

        ViewPager pager = host.findViewById(R.id.pager);
        // current is a supplier, so each get() reads the host's selection at that moment: the
        // first item here, and the second after the click.
        assertPage(pager, current.get(), pages[0]);
        // Clicking the second title must move the pager to index 1 and report position 1 to the
        // listener.
        titleRow.getChildAt(1).performClick();
        waitFor(() -> true);
        assertEquals(1, pager.getCurrentItem());
        assertPage(pager, current.get(), pages[1]);
        // contains is used instead of equality, so the check holds whether or not other positions
        // were also recorded.
        assertTrue(tapped.contains(1));
    }

    /**
     * Checks that the item's fragment view is a direct child of the pager, meaning the pager
     * placed it, and that it shows the expected text.
     */
    private static void assertPage(ViewPager pager, FragItem item, String text) {
        View page = item.getFragment().getView();
        assertSame(pager, page.getParent());
        assertEquals(text, ((TextView) page).getText().toString());
    }

    @Test
    public void tabHostsShowTitlesPagesAndUnreadCounts() {
        FragmentActivity parent = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TabsFragment tabs = new TabsFragment();
        // commitNow runs onCreateView at once, so tabs.host is set before checkTabs reads it.
        parent.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();
        checkTabs(tabs.host, tabs.host::getCurrentSelectedItem, tabs.tapped, new String[]{"待审批", "已审批"}, "3", new String[]{"待审批的申请", "已审批的申请"});

        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        checkTabs(shop.host, shop.host::getCurrentSelectedItem, shop.tapped, new String[]{"全部", "未读"}, "5", new String[]{"全部的记录", "未读的记录"});

        MainTabsActivity main = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        ((ViewPager) main.host.findViewById(R.id.pager)).setCurrentItem(1);
        LinearLayout titleRow = main.host.findViewById(R.id.ll_titlecontainer);
        assertEquals(Arrays.asList(titleRow.getChildAt(1)), main.titles);
    }

    @Test
    public void chooserListsOptionsAndReportsTheTappedOne() {
        final List<String> options = Arrays.asList("事假", "病假", "年假");
        final String[] chosen = new String[1];
        // The chooser takes its rows from setOptionList and reports the picked row as a position
        // and its value.
        Chooser chooser = new Chooser(activity(), new Chooser.IChooser() {
            @Override
            public List<String> setOptionList() {
                return options;
            }

            @Override
            public void onChoosed(int pos, String value) {
                chosen[0] = pos + ":" + value;
            }
        });
        chooser.show();
        // The list is the first child of the dialog's content frame.
        ListView list = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("病假", list.getAdapter().getItem(1));
        // Clicking row 1 must report "1:病假" and close the chooser.
        shadowOf(list).performItemClick(1);
        assertEquals("1:病假", chosen[0]);
        assertFalse(chooser.isShowing());
    }

    @Test
    public void confirmDialog2ShowsItsTextAndOkCallsOnYes() {
        final boolean[] yes = new boolean[1];
        // onNO throws, so the test fails if OK is ever routed to the No callback.
        ConfirmDialog2 dialog = new ConfirmDialog2(activity(), "提交成功", new MDialogListener() {
            @Override
            public void onYes() {
                yes[0] = true;
            }

            @Override
            public void onNO() {
                throw new AssertionError("a notice has no No");
            }
        });
        dialog.show();
        assertEquals("提交成功", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(yes[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void detailTextAndLeftButtonShowAttributesAndSetters() {
        Activity host = activity();
        // The color is given as #rrggbb, and the view must parse it to 0xFFFF0000, with full alpha
        // added.
        AttributeSet detailAttrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title, "申请人").addAttribute(R.attr.titleColor, "#ff0000").build();
        HorizontalDetailTextView detail = new HorizontalDetailTextView(host, detailAttrs);
        TextView title = detail.findViewById(R.id.t1);
        TextView value = detail.findViewById(R.id.t2);
        assertEquals("申请人", title.getText().toString());
        assertEquals(0xFFFF0000, title.getCurrentTextColor());
        // The one-argument setText changes only the value, while the two-argument form replaces
        // both the title and the value.
        detail.setText("张三");
        assertEquals("张三", value.getText().toString());
        detail.setText("部门", "销售部");
        assertEquals("部门", title.getText().toString());
        assertEquals("销售部", value.getText().toString());

        ImageTextViewLeft button = new ImageTextViewLeft(host,
                Robolectric.buildAttributeSet().addAttribute(R.attr.text, "保存").build());
        TextView text = button.findViewById(R.id.tv);
        assertEquals("保存", text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());
        // Setting an image shows iv and makes the text INVISIBLE, so it keeps its space; a later
        // setText shows the text again.
        button.setImageResource(R.mipmap.back);
        assertEquals(View.VISIBLE, button.findViewById(R.id.iv).getVisibility());
        assertEquals(View.INVISIBLE, text.getVisibility());
        button.setText("完成");
        assertEquals("完成", text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());
    }

    @Test
    public void pictureTapOpensDetailWhoseLongPressSavesIt() throws Exception {
        // Writes a 40x30 JPEG into the backend's files folder so that the view can load it by URL;
        // the width 40 is what later identifies this picture.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(backend.store.filesDir, "pic1.jpg"));
        Activity host = activity();
        Click4DetailImageView picture = new Click4DetailImageView(host, backend.store.fileUrl("pic1.jpg"));
        ArrayList<Click4DetailImageView> pages = new ArrayList<>(Arrays.asList(picture));
        ViewPager pager = new ViewPager(host);
        // GoodPicPagerAdapter adds the picture views to the pager, which the parent check below
        // confirms.
        pager.setAdapter(new GoodPicPagerAdapter(host, pages));
        host.setContentView(pager);
        // The test waits until the URL-loaded view has a click listener before clicking it.
        waitFor(picture::hasOnClickListeners);
        assertSame(pager, picture.getParent());

        // A view built from a 30-pixel-wide bitmap; clicking it stores that bitmap in MBitmap, and
        // the width of 30 proves it.
        Click4DetailImageView given = new Click4DetailImageView(host, Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        given.performClick();
        assertEquals(30, MBitmap.getBitmap().getWidth());
        // This drains the intent started by the previous click, so the next read returns the one
        // started by the URL picture.
        shadowOf(host).getNextStartedActivity();
        picture.performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A width of 40 shows that the downloaded picture replaced the 30-wide bitmap in MBitmap.
        assertEquals(40, MBitmap.getBitmap().getWidth());

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A file where the folder should be: the save fails and says so.
        File folder = new File(pictures, "Bx");
        folder.createNewFile();
        // The detail page opens from the intent that the picture click started.
        Activity shown = Robolectric.buildActivity(ImageDetailActivity.class, detail).setup().get();
        View zoom = shown.findViewById(R.id.zoom_image_view);
        // A long press opens a menu dialog, searched by text for its save entry.
        zoom.performLongClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存到手机").performClick();
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
        // Removing the blocking file lets the second save create the Bx folder.
        folder.delete();
        zoom.performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        findText(menu.getWindow().getDecorView(), "保存到手机").performClick();
        // Exactly one non-empty file must now exist in Bx.
        File[] saved = new File(pictures, "Bx").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string
     * exactly, or null if none matches; callers click the result directly.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void versionCallAnswersTheSetVersion() throws Exception {
        // Sets the version that the backend reports for the request below.
        backend.store.appVersion = "2.3.1";
        FrameworkTest.Answer answer = new FrameworkTest.Answer();
        Global.getVersionInfo(RuntimeEnvironment.getApplication(), false, answer);
        waitFor(answer::done);
        // The version is read from the "version" field inside the "data" object of the answer.
        assertEquals("2.3.1", answer.json.getJSONObject("data").getString("version"));
    }
}
