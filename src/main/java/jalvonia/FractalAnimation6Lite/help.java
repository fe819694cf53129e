/*
 * Shows a bundled HTML help page in a full-screen WebView: japaneseUrl when the extra under
 * paramSetKey is 1, defaultUrl otherwise. On pause it clears the form data, history, cache and all
 * cookies.
 */
package jalvonia.FractalAnimation6Lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class help extends Activity {

	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		final String defaultUrl = "file:///android_asset/FractalAnimation6Lite_E.html";
		final String japaneseUrl = "file:///android_asset/FractalAnimation6Lite_J.html";
		int langSetting = 0;
		
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		
		// With no extras, a missing key or any value other than 1, getInt leaves langSetting at 0
		// and the default page is loaded.
		if (extras != null) {
			if (extras.getInt(FractalAnimation6Lite.paramSetKey) == 1) { langSetting = 1; }
		}
		
		webView = new WebView(this);
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(webView);
		
		if (langSetting == 1) {
			webView.loadUrl(japaneseUrl);
		}
		else {
			webView.loadUrl(defaultUrl);
		}
	}
	
	/**
	 * Clearing on every pause means the page starts with no history, cache or cookies when it is
	 * next created.
	 */
	@Override public void onPause() {
		super.onPause();
		webView.clearFormData();
		webView.clearHistory();
		webView.clearCache(true);		
		CookieManager.getInstance().removeAllCookie();
	}
}
