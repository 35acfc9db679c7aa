/*
 * Shows a web page in a WebView, taking the page URL and the title-bar text from the launching
 * Intent's "title" and "url" extras. onCreate reads both extras first, because initTitlebar and
 * initViews use them. initViews then configures the WebView and loads the URL. Scripts on the page
 * can change the title through jsObj.setTitle. Links that are not http or https, and all
 * downloads, are handed to other apps as ACTION_VIEW intents. Back steps through the WebView
 * history before the screen closes.
 */
package com.miderex.bx.acts;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrizo.ui.ImageTextView;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.lantalor.entities.Ad;

public class WebViewActivity4HD extends BaseActivity {

	private String title, url;
	private WebView wv;
	private Ad ad;
	/**
	 * Used only to move the JavaScript title callback onto the main thread.
	 */
	private Handler handler;

	protected void initViews() {
		// Created before addJavascriptInterface and loadUrl, so it already exists when the page's
		// first script call arrives.
		handler=new Handler();
		wv = (WebView) findViewById(R.id.wv_c);

		wv.setWebViewClient(new MWebViewClient());
		wv.setWebChromeClient(new WebChromeClient());

		WebSettings ws = wv.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setDefaultTextEncodingName("UTF-8");
		ws.setDomStorageEnabled(true);
		
		wv.setDownloadListener(new MDownLoadListener());
		
		// Exposes the object from getHtmlObject to page scripts under the name jsObj. Only its
		// @JavascriptInterface methods can be called from the page.
		wv.addJavascriptInterface(getHtmlObject(), "jsObj");
		wv.loadUrl(url);
	}

	private void initTitlebar() {
		aq.find(R.id.titlebar_title).text(title);
		ImageTextView itv = (ImageTextView) findViewById(R.id.itv_1);
		itv.setImageResource(R.mipmap.back);
		itv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes through the onBackPressed override, so the title-bar back button also walks
				// the WebView history before finishing.
				WebViewActivity4HD.this.onBackPressed();
			}
		});

		ImageTextView itv2 = (ImageTextView) findViewById(R.id.itv_2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		Intent i = getIntent();
		title = i.getStringExtra("title");
		url = i.getStringExtra("url");
		initTitlebar();
		initViews();
	}

	private Object getHtmlObject() {
		return new Object() {
			// WebView runs interface methods on a background thread, so the title change is posted
			// to the main thread. "success" is returned before the title actually changes.
			@JavascriptInterface
			public String setTitle(final String title){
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
	
	@Override
	public void onBackPressed() {
		// Once the history has no earlier page, the activity closes.
		if (wv.canGoBack()) {
			wv.goBack();
		} else {
			finish();
		}
	}

	class MDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype, long contentLength) {
            // The download URL is passed to whatever app handles ACTION_VIEW; this activity saves
            // no file itself.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app can open it: the page stays as it is.
            }
        }
    }
	
	class MWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load http and https pages itself. Any other scheme,
            // such as tel: or mailto:, goes to the system.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            }

            // Otherwise allow the OS to handle it
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app can open it: the page stays as it is.
            }
            // Returning true stops the WebView from loading a non-http URL, even when no app could
            // open it.
            return true;
        }
	}
}
