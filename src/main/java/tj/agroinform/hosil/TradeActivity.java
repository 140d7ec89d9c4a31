/*
 * Shows a web portal in a WebView with JavaScript on, behind a progress dialog that blocks input
 * until a page finishes loading. Link navigation stays inside the WebView, and the back key steps
 * through its history before the activity handles it.
 */
package tj.agroinform.hosil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TradeActivity extends Activity {

    WebView mwebView;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade);

        pd = ProgressDialog.show(this, "", "Загрузка...", true);

        mwebView = findViewById(R.id.webview);

        mwebView.getSettings().setJavaScriptEnabled(true);
        mwebView.setWebChromeClient(new WebChromeClient());
        mwebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                // Loading the URL here and returning true keeps every link inside this WebView
                // instead of handing it to an external browser.
                view.loadUrl(urlNewString);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //hide loading dialog
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

            }
        });
        mwebView.loadUrl("https://trade.portal.example");
        mwebView.saveState(savedInstanceState);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes to the previous page while there is WebView history; only when there is none
        // does the default handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mwebView.canGoBack())
        {
            mwebView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing keeps it from outliving its window when the
        // activity is destroyed.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }


}
