/*
 * Shows a web page in an embedded WebView, taking the page address and the title bar text from the
 * launching Intent's "url" and "title" extras. onCreate reads both extras before it builds the
 * title bar and the WebView, because initViews starts loading the address straight away. Links
 * with an http or https scheme stay in the WebView. Any other scheme, and every download, is
 * handed to outside apps through ACTION_VIEW intents. A loading indicator stays visible until the
 * page reports full progress, and the back button closes the screen.
 */
package com.lantalor.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrizo.ui.ImageTextView;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;

public class ETPayWebViewActivity extends BaseActivity {
    private WebView wv;
    private String url, title;

    private Handler handler;

    /**
     * Configures the WebView and loads url immediately, so it must run only after onCreate has
     * read the extras.
     */
    protected void initViews() {
        handler = new Handler();
        wv = findViewById(R.id.wv_c);
        wv.setWebViewClient(new MWebViewClient());
        wv.setWebChromeClient(new WebChromeClient());
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDefaultTextEncodingName("UTF-8");
        wv.getSettings().setDomStorageEnabled(true);
        wv.setDownloadListener(new MDownLoadListener());
        wv.addJavascriptInterface(new JavaScriptInterface(this), "JSInterface");
        wv.loadUrl(url);

        // This client replaces the plain WebChromeClient set above and drives the load_status
        // view: the view is shown for every progress value below 100 and hidden once the page
        // reaches 100.
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    aq.find(R.id.load_status).gone();
                } else {
                    aq.find(R.id.load_status).visible();
                }
            }
        });
    }

    /**
     * Fills the title bar with the title extra and wires the back icon to onBackPressed, which
     * closes this screen.
     */
    private void initTitlebar() {
        aq.find(R.id.titlebar_title).text(title);
        ImageTextView itv = (ImageTextView) findViewById(R.id.itv_1); //返回
        itv.setImageResource(R.mipmap.back);
        itv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ImageTextView itv_share = (ImageTextView) findViewById(R.id.itv_2);

    }

    @JavascriptInterface
    public void finsh() {
        Log.d("11111111111111", "JS 调用成功了！！！！！");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_etpay_webview);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");

        initTitlebar();
        initViews();

    }

    class MWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Adding BROWSABLE means only activities declaring that category can take the
                // link, and clearing the component and selector leaves no explicit target on the
                // intent.
                intent.setComponent(null);
                intent.setSelector(null);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app can open it: the page stays as it is.
                }
                // Returning true tells the WebView the URL is handled, so it does not try to load
                // the non-web scheme itself.
                return true;
            } else {
                // http and https addresses load in this same WebView.
                view.loadUrl(url);
                return false;
            }
        }
    }

    private Object getHtmlObject() {
        return new Object() {
            @JavascriptInterface
            public String setTitle(final String title) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        aq.find(R.id.titlebar_title).text(title);
                    }
                });

                return "success";
            }
        };
    }

    /**
     * Closes the screen at once instead of stepping back through the WebView's page history.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    public class JavaScriptInterface {
        Context mContext;

        public JavaScriptInterface(Context c) {
            mContext = c;
        }
    }

    class MDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // Each download URL is opened as an ACTION_VIEW intent, leaving the file to whatever
            // app handles it. The user agent, content disposition, MIME type and length are not
            // used.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app can open it: the page stays as it is.
            }
        }
    }
}
