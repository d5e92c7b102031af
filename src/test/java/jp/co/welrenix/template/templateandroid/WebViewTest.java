/*
 * Checks the web views, browser, alerts and keyboard that the activity offers the engine. In the
 * content view, child 0 is the GL view and child 1 is the layout that holds added web views, which
 * are found by index. The engine refers to web views and alerts by handles counted from 1, and
 * calls with unknown handles are expected to be ignored. Page results, script results and alert
 * clicks are recorded by ShadowMainActivity and read only after drain(), so that work queued for
 * the GL thread has run.
 */
package jp.co.welrenix.template.templateandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public class WebViewTest extends EngineTestBase {

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /** The managed web views sit in the parent view that the first newWebView adds. */
    private WebView webView(final int index) {
        // The index counts views still in the layout, so index 0 is handle 1 only while no earlier
        // view has been deleted.
        return (WebView) ((ViewGroup) content().getChildAt(1)).getChildAt(index);
    }

    @Test
    public void browserOpensOnceAndClosesForAnotherOpen() {
        // A second open while a browser is showing is ignored, so only one browser exists and it
        // shows the first URL. The second argument becomes the top margin, and the last three set
        // the background colour.
        activity.openBrowser("https://example.com/a", 10, 20, 300, 200, 1, 2, 3);
        activity.openBrowser("https://example.com/b", 0, 0, 10, 10, 0, 0, 0);

        assertEquals(2, content().getChildCount());
        RelativeLayout layout = (RelativeLayout) content().getChildAt(1);
        WebView browser = (WebView) layout.getChildAt(0);
        assertEquals(1, layout.getChildCount());
        assertEquals("https://example.com/a", shadowOf(browser).getLastLoadedUrl());
        assertEquals(android.graphics.Color.rgb(1, 2, 3), shadowOf(browser).getBackgroundColor());
        assertEquals(20, ((RelativeLayout.LayoutParams) browser.getLayoutParams()).topMargin);

        // Closing removes the browser's layout and leaves only the GL view; after that, a new open
        // works again.
        activity.closeBrowser();
        assertEquals(1, content().getChildCount());

        activity.openBrowser("https://example.com/b", 0, 0, 10, 10, 0, 0, 0);
        assertEquals("https://example.com/b", shadowOf((WebView) ((ViewGroup) content().getChildAt(1)).getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void managedWebViewsAnswerByHandleAndIgnoreUnknownHandles() {
        // Handles count up from 1 in the order the views are made.
        assertEquals(1, activity.newWebView(0, 0, 100, 100, 0, 0, 0, 0));
        assertEquals(2, activity.newWebView(0, 0, 100, 100, 0, 0, 0, 0));
        WebView first = webView(0);

        // New views start hidden, and visibility is kept per handle.
        assertFalse(activity.isViewVisible(1));
        activity.setViewVisible(1, true);
        assertTrue(activity.isViewVisible(1));
        assertFalse(activity.isViewVisible(2));

        activity.setViewEnabled(1, false);
        assertTrue(activity.isViewEnabled(1));

        // Cookies passed with the URL are set in CookieManager for that URL.
        activity.setWebViewUrl(1, "https://example.com/one", new String[] { "session=abc" });
        assertEquals("session=abc", CookieManager.getInstance().getCookie("https://example.com/one"));
        assertEquals("https://example.com/one", activity.getWebViewUrl(1));
        activity.setWebViewUrl(1, "https://example.com/two");
        assertEquals("https://example.com/two", activity.getWebViewUrl(1));

        // The result follows the view's own history state, which the shadow sets here.
        assertFalse(activity.webviewCanGoBack(1));
        shadowOf(first).setCanGoBack(true);
        assertTrue(activity.webviewCanGoBack(1));
        activity.webViewGoBack(1);
        assertEquals(1, shadowOf(first).getGoBackInvocations());
        activity.webViewReload(1);

        // Deleting handle 1 leaves one view in the layout.
        activity.deleteView(1);
        assertEquals(1, ((ViewGroup) content().getChildAt(1)).getChildCount());

        // Handle 1 is gone and 9 was never made: calls are ignored and getters give defaults.
        activity.setViewVisible(9, true);
        activity.setWebViewUrl(1, "https://example.com/three");
        activity.deleteView(9);
        assertFalse(activity.isViewVisible(1));
        assertFalse(activity.isViewEnabled(9));
        assertFalse(activity.webviewCanGoBack(1));
        assertEquals("", activity.getWebViewUrl(9));
    }

    /**
     * The request says it is for the main frame, so an error on it counts as a failed page.
     */
    private static WebResourceRequest mainFrameRequest(final String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void pageResultsReachTheEngine() throws InterruptedException {
        // The second view, handle 2, is the one checked, so results must carry the view's handle.
        activity.newWebView(0, 0, 100, 100, 0, 0, 0, 0);
        activity.newWebView(0, 0, 100, 100, 0, 0, 0, 0);
        WebView view = webView(1);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The view starts with one child, which is removed once a page finishes.
        assertEquals(1, view.getChildCount());

        client.onPageFinished(view, "https://example.com/ok");
        assertEquals(0, view.getChildCount());

        // The error marks the next finished page, whose URL differs in letter case, as failed with
        // true; the page after that reports false again, so the flag clears after one result.
        client.onReceivedError(view, mainFrameRequest("https://Example.com/Missing"), new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "not found"; }
        });
        client.onPageFinished(view, "https://example.com/missing");
        client.onPageFinished(view, "https://example.com/next");

        // An ordinary link still loads in the view, so the result is false, and it is also passed
        // to the engine as a filter call on the GL thread.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/link"));
        // A favicon request gets a response with no data, so nothing is fetched; the localhost URL
        // gets null and is left to the view to load.
        assertNotNull(client.shouldInterceptRequest(view, "https://example.com/favicon.ico"));
        assertNull(client.shouldInterceptRequest(view, "https://example.com/favicon.ico").getData());
        assertNull(client.shouldInterceptRequest(view, "http://localhost/page?next=https://example.com/"));
        drain();

        assertEquals(Arrays.asList("onWebViewResult(2, https://example.com/ok, false)",
                "onWebViewResult(2, https://example.com/missing, true)",
                "onWebViewResult(2, https://example.com/next, false)"), names(calls("onWebViewResult")));
        assertEquals(Arrays.asList("onWebViewFilter(2, https://example.com/link)"), names(calls("onWebViewFilter")));
        assertTrue(calls("onWebViewFilter").get(0).thread.startsWith("GLThread"));
    }

    @Test
    public void scriptResultsReachTheEngineOnTheGLThread() throws InterruptedException {
        activity.newWebView(0, 0, 100, 100, 0, 0, 0, 0);
        WebView view = webView(0);

        // The third argument is a tag that comes back with the result; the callback's value, 42,
        // is passed on as the text it arrives as.
        activity.evalWebView(1, "1 + 41", 7);
        assertEquals("1 + 41", shadowOf(view).getLastEvaluatedJavascript());
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("42");

        // Without a tag no callback is set, so this call yields no result.
        activity.evalWebView(1, "document.title");
        assertEquals("document.title", shadowOf(view).getLastEvaluatedJavascript());
        assertNull(shadowOf(view).getLastEvaluatedJavascriptCallback());

        ((MainActivity.JSResult) shadowOf(view).getJavascriptInterface("JSResult")).capture(1, 8, "\"hello\"");
        drain();

        assertEquals(Arrays.asList("onWebViewEvalResult(1, 42, 7)", "onWebViewEvalResult(1, \"hello\", 8)"),
                names(calls("onWebViewEvalResult")));
        assertTrue(calls("onWebViewEvalResult").get(0).thread.startsWith("GLThread"));
    }

    @Test
    public void webViewsPauseAndResumeWithTheActivity() {
        activity.newWebView(0, 0, 100, 100, 0, 0, 0, 0);
        WebView view = webView(0);

        // Pausing the activity pauses each managed web view, and resuming resumes it.
        controller.pause();
        assertTrue(shadowOf(view).wasOnPauseCalled());
        assertFalse(shadowOf(view).wasOnResumeCalled());
        controller.resume();
        assertTrue(shadowOf(view).wasOnResumeCalled());
    }

    @Test
    public void alertButtonsReachTheEngineAndUnknownHandlesAreIgnored() throws InterruptedException {
        // Button texts map to the positive, negative and neutral buttons; clicks report 1 for
        // negative and 2 for neutral, and the positive button of the one-button alert reports 0.
        int handle = activity.newAlert("Continue?", new String[] { "Yes", "No", "Later" });
        activity.showAlert(handle);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());

        // hideAlert only hides the dialog, so the same handle can show it again; deleteAlert
        // dismisses it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        activity.hideAlert(handle);
        assertFalse(dialog.isShowing());
        activity.showAlert(handle);
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        activity.deleteAlert(handle);
        assertFalse(dialog.isShowing());

        int single = activity.newAlert("Done", new String[] { "OK" });
        activity.showAlert(single);
        // With one button, the negative button is hidden.
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Handle 99 was never made and handle 1 was deleted, so these calls change nothing and add
        // no clicks.
        activity.showAlert(99);
        activity.hideAlert(handle);
        activity.deleteAlert(99);
        drain();

        assertEquals(Arrays.asList("onAlertClick(1, 1)", "onAlertClick(1, 2)", "onAlertClick(2, 0)"), names(calls("onAlertClick")));
        assertTrue(calls("onAlertClick").get(0).thread.startsWith("GLThread"));
    }

    @Test
    public void textInputTogglesTheKeyboard() {
        ShadowInputMethodManager keyboard = shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        // No text input is active before the first call; setTextInput then shows and hides the
        // soft keyboard.
        assertFalse(activity.hasTextInput());
        assertFalse(keyboard.isSoftInputVisible());

        activity.setTextInput(true);
        assertTrue(keyboard.isSoftInputVisible());
        activity.setTextInput(false);
        assertFalse(keyboard.isSoftInputVisible());
    }
}
