/*
 * Checks TradeActivity's WebView. The portal page is loaded on start while a loading dialog shows,
 * and the dialog closes when the page finishes. Links open inside the same view, and Back steps
 * through history only while there is some. Robolectric loads no pages, so the WebViewClient
 * callbacks are called by hand through the shadow.
 */
package tj.agroinform.hosil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TradeActivityTest {

    @Test
    public void loadsPortalWithLoadingDialogLinksAndBack() {
        TradeActivity activity = Robolectric.buildActivity(TradeActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://trade.portal.example", shadow.getLastLoadedUrl());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        WebViewClient client = shadow.getWebViewClient();
        client.onPageFinished(webView, "https://trade.portal.example");
        assertFalse(loading.isShowing());

        // A true result means the client handled the link itself by loading it in this view.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://trade.portal.example/prices"));
        assertEquals("https://trade.portal.example/prices", shadow.getLastLoadedUrl());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadow.setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadow.getGoBackInvocations());
        // With no history left, the count stays at 1, so goBack is not called again.
        shadow.setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadow.getGoBackInvocations());
    }
}
