/*
 * Hosts the game's GL surface and gives the native library, which it loads and hands itself to
 * through sysInit, an Android service layer: overlay WebViews and alert dialogs addressed by
 * integer handles, fonts, bitmaps, HTTP requests, clipboard, battery and display queries,
 * notifications, sharing, ads and remote config. Three threads meet here. View work is posted to
 * the UI thread with runOnUiThread. Anything that calls into native code is posted to the GL
 * thread with mGLView.queueEvent. Synchronous queries wrap their work in a FutureTask and block
 * the caller on get(). Handles count up from 1, so 0 means failure or nothing.
 */
package jp.co.welrenix.template.templateandroid;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Layout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;

public class MainActivity extends AppCompatActivity implements Observer {

    // ------------------------------
    // Setting
    // ------------------------------
    public static boolean mInit = false;

    /**
     * Registered on every handle WebView under the JavaScript name JSResult, so page scripts can
     * hand values back to native code; WebView runs these bridge calls on its own background
     * thread, hence the hop to the GL thread.
     */
    class JSResult {
        @JavascriptInterface
        public void capture(final int handle, final int cookie, final String value) {
            mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // The page passes (handle, cookie, value) but the native callback takes
                    // (handle, value, cookie); this reorders them, so the result looks the same as
                    // one from evalWebView.
                    onWebViewEvalResult(handle, value, cookie);
                }
            });
        }
    }
    /**
     * Static and replaced in each onCreate; newWebView registers this instance, so onCreate must
     * run before any WebView is created.
     */
    private static JSResult gJSResult;

    IronSourceSDK mIronSource = new IronSourceSDK();

    /**
     * All ad calls below go through this accessor to the single helper that onCreate initialises
     * with the activity and the GL view.
     */
    IronSourceSDK ironSource(){ return mIronSource; }

    /**
     * Initialised in onCreate; the two leaderboard methods below only forward to it.
     */
    private GooglePlayGamesHelper playGamesHelper = new GooglePlayGamesHelper();
    public void showLeaderboard(String id) { playGamesHelper.ShowLeaderboard(id); }
    public void submitLeaderboardScore(String leaderboardId, double score) { playGamesHelper.SubmitLeaderboardScore(leaderboardId, score); }

    public void enableNotifications() {
    }

    // ------------------------------
    // GLSurfaceView
    // ------------------------------
    private GLSurfaceView mGLView;

    /**
     * Set by onResume only when mInit is already true, so a first start never sets it.
     */
    static boolean mDoResume = false;

    // ------------------------------
    // WebView
    // ------------------------------
    void openBrowser(final String url, final int x, final int y, final int width, final int height, final int R, final int G, final int B) {

        // Returns at once; the WebView is built later on the UI thread, and x, y, width and height
        // become pixel margins and size inside a new full-screen layer.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Only one such browser exists at a time: while mLayout is set, further calls are
                // ignored until closeBrowser clears it.
                if (mLayout != null) return;

                mWebView = new WebView(MainActivity.this);
                // A plain WebViewClient keeps link navigation inside this view; JavaScript stays
                // at the WebView default and is not enabled here, unlike the handle views.
                mWebView.setWebViewClient(new WebViewClient());

                mWebView.setBackgroundColor(Color.rgb(R, G, B));
                mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

                mWebView.loadUrl(url);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                layoutParams.leftMargin = x;
                layoutParams.topMargin = y;
                mWebView.setLayoutParams(layoutParams);
                mLayout = new RelativeLayout(MainActivity.this);
                // The layer is added on top of the current content, above the GL view and any
                // handle views created earlier.
                MainActivity.this.addContentView(mLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                mLayout.addView(mWebView, layoutParams);
            }
        });
    }

    void closeBrowser() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Nothing to close when no browser was opened, so repeated calls are harmless.
                if (mWebView == null) return;

                ViewGroup viewGroup = findViewById(android.R.id.content);

                // Scans the content view's children for the layer that openBrowser added and
                // removes only that one.
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View view = viewGroup.getChildAt(i);
                    if (view == mLayout) {
                        viewGroup.removeViewAt(i);
                        break;
                    }
                }

                // Clearing both fields is what lets openBrowser build a new browser afterwards.
                mWebView = null;
                mLayout = null;
            }
        });
    }

    private WebView mWebView;
    private RelativeLayout mLayout;

    /**
     * Shared full-screen container for every handle view; created lazily on first use by
     * newWebView and kept for the life of the activity.
     */
    private RelativeLayout gParentView;

    private RelativeLayout getParentView() {

        if (gParentView == null) {
            gParentView = new RelativeLayout(this);
            // Added with addContentView, so it overlays the GL view instead of replacing it.
            this.addContentView(gParentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        return gParentView;
    }

    /**
     * Called from onPause and onResume so each handle WebView pauses and resumes with the
     * activity.
     */
    private void pauseWebViews() {

        for (View view : gViewMap.values()) {
            if (view instanceof WebView) {
                WebView webView = (WebView) view;
                webView.onPause();
            }
        }
    }

    private void resumeWebViews() {

        for (View view : gViewMap.values()) {
            if (view instanceof WebView) {
                WebView webView = (WebView) view;
                webView.onResume();
            }
        }
    }

    /**
     * Reverse lookup by a linear scan of gViewMap; returns 0 when the view is not registered,
     * which callers treat as no handle because real handles start at 1.
     */
    private int handleForView(View view) {
        for (Map.Entry<Integer, View> entry : gViewMap.entrySet()) {
            if (entry.getValue().equals(view)) {
                return entry.getKey();
            }
        }

        return 0;
    }

    /**
     * incrementAndGet yields 1 for the first view, 2 for the next, and so on; handles are never
     * reused after deleteView.
     */
    private final AtomicInteger gLastViewHandle = new AtomicInteger(0);
    /**
     * Maps each handle to its WebView. Only newWebView adds entries, and every access shown runs
     * on the UI thread.
     */
    private final HashMap<Integer, View> gViewMap = new HashMap<Integer, View>();
    /**
     * Kept beside gViewMap so setWebViewUrl and webViewReload can reset a view's mSentResult flag.
     */
    private final HashMap<Integer, CustomWebViewClient> gCustomWebViewClientMap = new HashMap<Integer, CustomWebViewClient>();

    /**
     * Client for handle WebViews: it lets native code veto navigations, reports page loads and
     * main-frame errors to native code, and serves https requests through its own connection.
     */
    class CustomWebViewClient extends WebViewClient {

        /**
         * Set when a main-frame error has already been reported, so the onPageFinished that
         * follows does not also report a success for the same load.
         */
        private boolean mSentResult = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {

            if (gViewMap.containsValue(view)) {

                final int handle = handleForView(view);
                if (handle > 0) {
                    // The UI thread blocks here until the GL thread has run onWebViewFilter; a
                    // true result cancels the navigation, false lets WebView load it.
                    FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            return onWebViewFilter(handle, url);
                        }
                    });
                    mGLView.queueEvent(task);

                    try {
                        return task.get();
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                        // If the native check cannot complete, the navigation is cancelled.
                        return true;
                    }
                }
            }

            // Views not in gViewMap, such as one removed by deleteView, fall back to the default
            // handling.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, final String url) {

            super.onPageFinished(view, url);

            // Child 0 is the black cover that newWebView added; the first finished page removes
            // it, and later loads find no child.
            if (view.getChildCount() > 0) {
                view.removeViewAt(0);
            }

            // Reports the finished URL with error false unless onReceivedError already reported
            // this load as failed.
            if (!mSentResult) {
                if (gViewMap.containsValue(view)) {

                    final int handle = handleForView(view);
                    if (handle > 0) {
                        mGLView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                onWebViewResult(handle, url, false);
                            }
                        });
                    }
                }
            }

            // Reset after every finish, so a later load can be reported again.
            mSentResult = false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            // Requests for favicon.ico get an empty response and are never fetched.
            if (url.toLowerCase().contains("favicon.ico")) {
                return new WebResourceResponse(null, null, null);
            }

            // The scheme must be https; ".php" matches anywhere in the URL. Matching requests are
            // fetched here with 10 s timeouts and no cache. Any status other than 200 is thrown and
            // caught, so the page gets an empty response instead of the server's error body.
            if (url.startsWith("https://") && !url.contains(".php")) {

                try {
                    URL urlObj = new URL(url);
                    HttpsURLConnection conn = (HttpsURLConnection) urlObj.openConnection();
                    conn.setReadTimeout(10000);
                    conn.setConnectTimeout(10000);
                    conn.setRequestMethod("GET");
                    conn.setUseCaches(false);

                    // getResponseCode sends the GET and waits for the status line, subject to the
                    // 10 s timeouts set above.
                    int responseCode = conn.getResponseCode();
                    String mimeType = conn.getContentType();
                    String encoding = conn.getContentEncoding();
                    InputStream responseStream = conn.getInputStream();

                    switch (responseCode) {
                        case HttpsURLConnection.HTTP_OK:
                            // The open stream is handed to WebView, which reads the body from it.
                            return new WebResourceResponse(mimeType, encoding, responseStream);

                        case HttpsURLConnection.HTTP_FORBIDDEN:
                        case HttpsURLConnection.HTTP_NOT_FOUND:
                        default:
                            throw new IOException("HttpsURLConnection ResponseCode : " + conn.getResponseCode());

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return new WebResourceResponse(null, null, null);
                }

            } else {
                // Plain http, ".php" URLs and other schemes are loaded by WebView itself.
                return super.shouldInterceptRequest(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Only main-frame failures reach native code; failed subresources are not reported.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            super.onReceivedError(view, request, error);

            if (request.isForMainFrame()) {

                // Marks the load as failed before onPageFinished runs for it.
                mSentResult = true;

                // The URL is lowercased before it is passed on, so native code sees it in lower
                // case.
                final String url = request.getUrl().toString().toLowerCase();
                if (gViewMap.containsValue(view)) {

                    final int handle = handleForView(view);
                    if (handle > 0) {
                        mGLView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                onWebViewResult(handle, url, true);
                            }
                        });
                    }
                }

            } else {

                // Subresource errors are examined here but nothing is sent to native code for
                // them.
                final String url = request.getUrl().toString().toLowerCase();
                if (url.contains("favicon.ico")) return;

                if (url.startsWith("https://nyanko") || url.startsWith("https://welrenix")) {

                    if (url.contains(".html")) {
                        // 読み込みエラーなど
                    }
                }
            }
        }
    }

    /**
     * Creates a hidden, JavaScript-enabled WebView at the given pixel rectangle with an (r, g, b)
     * background; the pos argument is not read.
     */
    int newWebView(final int x, final int y, final int width, final int height, final int r, final int g, final int b, final int pos) {

        // The handle is taken on the calling thread so it can be returned at once. Calls made
        // later with it are posted to the same UI queue and so run after the view is registered.
        final int handle = gLastViewHandle.incrementAndGet();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                WebView webview = new WebView(MainActivity.this);

                CustomWebViewClient customWebViewClient = new CustomWebViewClient();
                // The client is stored before the view is registered, so setWebViewUrl and
                // webViewReload always find it for a live handle.
                gCustomWebViewClientMap.put(handle, customWebViewClient);
                webview.setWebViewClient(customWebViewClient);

                webview.setBackgroundColor(Color.rgb(r, g, b));
                webview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

                WebSettings settings = webview.getSettings();
                settings.setJavaScriptEnabled(true);
                // Exposes the shared JSResult object to page scripts; JavaScript is enabled on the
                // line above so pages can call it.
                webview.addJavascriptInterface(gJSResult, "JSResult");

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                layoutParams.leftMargin = x;
                layoutParams.topMargin = y;
                layoutParams.alignWithParent = true;
                webview.setLayoutParams(layoutParams);

                getParentView().addView(webview, layoutParams);

                // New views start invisible, so isViewVisible is false until setViewVisible(true).
                webview.setVisibility(View.INVISIBLE);

                // Black cover shown until the first page has finished loading
                View cover = new View(MainActivity.this);
                // The cover reuses the WebView's layout params and becomes its child 0, which
                // onPageFinished removes after the first load.
                cover.setLayoutParams(layoutParams);
                cover.setBackgroundColor(Color.BLACK);
                webview.addView(cover);

                // Registration comes last; CustomWebViewClient callbacks ignore the view until it
                // is in gViewMap.
                gViewMap.put(handle, webview);
            }
        });

        return handle;
    }

    /**
     * Removes the view from the shared container, forgets both map entries and destroys the
     * WebView; an unknown handle does nothing.
     */
    public void deleteView(final int handle) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!gViewMap.containsKey(handle)) return;

                View view = gViewMap.get(handle);

                ViewGroup parentView = getParentView();

                for (int i = 0; i < parentView.getChildCount(); i++) {
                    View childAtIndex = parentView.getChildAt(i);
                    if (childAtIndex == view) {
                        parentView.removeViewAt(i);
                        break;
                    }
                }

                // Removing the entries first means client callbacks still arriving for this view
                // find no handle and send nothing to native code.
                gViewMap.remove(handle);
                gCustomWebViewClientMap.remove(handle);
                ((WebView) view).destroy();
            }
        });
    }

    /**
     * Runs the check on the UI thread and blocks for the answer. When called on the UI thread,
     * runOnUiThread runs the task at once, so get() does not wait. Unknown handles and interrupted
     * waits give false.
     */
    public boolean isViewVisible(final int handle) {

        FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() {

                if (!gViewMap.containsKey(handle)) return false;

                View view = gViewMap.get(handle);

                // Both INVISIBLE (the initial state) and GONE (from setViewVisible(false)) count
                // as not visible.
                return (view.getVisibility() == View.VISIBLE);
            }
        });

        runOnUiThread(task);

        try {
            return task.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isViewEnabled(final int handle) {

        FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() {

                if (!gViewMap.containsKey(handle)) return false;

                View view = gViewMap.get(handle);

                // A WebView always reports true here, because setViewEnabled disables it with
                // listeners and not with setEnabled.
                if (view instanceof WebView) {
                    return true;
                } else {
                    return view.isEnabled();
                }
            }
        });

        runOnUiThread(task);

        try {
            return task.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Runs script in the page and posts the result, with the caller's cookie, to the GL thread, so
     * native code can match replies to requests. Unknown handles give no reply at all.
     */
    public void evalWebView(final int handle, final String code, final int cookie) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!gViewMap.containsKey(handle)) return;

                View view = gViewMap.get(handle);

                if (view instanceof WebView) {

                    WebView webView = (WebView)view;

                    // WebView delivers the result on the UI thread as a JSON-encoded string, for
                    // example "null" when the script yields no value.
                    webView.evaluateJavascript(code, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(final String result) {

                            mGLView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    onWebViewEvalResult(handle, result, cookie);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Fire-and-forget variant: no result is sent back.
     */
    public void evalWebView(final int handle, final String code) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!gViewMap.containsKey(handle)) return;

                View view = gViewMap.get(handle);

                if (view instanceof WebView) {

                    WebView webView = (WebView)view;
                    webView.evaluateJavascript(code, null);
                }
            }
        });
    }

    /**
     * Blocks like isViewVisible; gives "" for unknown handles or failures, and may give null when
     * the view has not loaded anything.
     */
    public String getWebViewUrl(final int handle) {

        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {

                if (!gViewMap.containsKey(handle)) return "";

                View view = gViewMap.get(handle);

                if (view instanceof WebView) {

                    WebView webView = (WebView)view;
                    return webView.getUrl();
                }

                return "";
            }
        });

        runOnUiThread(task);

        try {
            return task.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Same as the three-argument form with no cookies.
     */
    public void setWebViewUrl(final int handle, final String url) {
        setWebViewUrl(handle, url, null);
    }

    public void setWebViewUrl(final int handle, final String url, final String[] cookies) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!gViewMap.containsKey(handle)) return;

                View view = gViewMap.get(handle);

                if (view instanceof WebView) {

                    WebView webView = (WebView)view;

                    CustomWebViewClient customWebViewClient = gCustomWebViewClientMap.get(handle);
                    // Clears the failed flag so the coming load is reported even if the previous
                    // one failed.
                    customWebViewClient.mSentResult = false;

                    // Each string is a cookie header value stored for this URL before loading, so
                    // the first request already carries them.
                    if (cookies != null && cookies.length != 0) {

                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.setAcceptCookie(true);

                        for (int i = 0; i < cookies.length; i++) {
                            cookieManager.setCookie(url, cookies[i]);
                        }
                    }

                    webView.loadUrl(url);
                }
            }
        });
    }

    /**
     * Blocking query with the same threading as isViewVisible; false for unknown handles.
     */
    public boolean webviewCanGoBack(final int handle) {

        FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {

                if (!gViewMap.containsKey(handle)) return false;

                View view = gViewMap.get(handle);

                if (view instanceof WebView) {

                    WebView webView = (WebView)view;
                    return webView.canGoBack();
                }

                return false;
            }
        });

        runOnUiThread(task);

        try {
            return task.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Goes back one history entry; does nothing for unknown handles.
     */
    public void webViewGoBack(final int handle) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!gViewMap.containsKey(handle)) return;

                View view = gViewMap.get(handle);

                if (view instanceof WebView) {

                    WebView webView = (WebView)view;
                    webView.goBack();
                }
            }
        });
    }

    public void webViewReload(final int handle) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!gViewMap.containsKey(handle)) return;

                View view = gViewMap.get(handle);

                if (view instanceof WebView) {

                    WebView webView = (WebView)view;

                    CustomWebViewClient customWebViewClient = gCustomWebViewClientMap.get(handle);
                    // Reset for the same reason as in setWebViewUrl: the reload must be reported
                    // even if the last load failed.
                    customWebViewClient.mSentResult = false;

                    webView.reload();
                }
            }
        });
    }

    public void setViewVisible(final int handle, final boolean visible) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!gViewMap.containsKey(handle)) return;

                View view = gViewMap.get(handle);

                // Hiding uses GONE, so the view also stops taking space in the container.
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * A WebView is disabled by listeners that swallow input instead of by setEnabled, and enabling
     * it again removes them.
     */
    public void setViewEnabled(final int handle, final boolean enabled) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!gViewMap.containsKey(handle)) return;

                View view = gViewMap.get(handle);

                if (view instanceof WebView) {

                    WebView webview = (WebView) view;

                    if (enabled) {
                        webview.setOnTouchListener(null);
                        webview.setOnKeyListener(null);

                    } else {
                        // Consumes every touch, so the page sees no taps or scrolls.
                        webview.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });

                        // Swallows only the back key; other keys still reach the page.
                        webview.setOnKeyListener(new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                return keyCode == KeyEvent.KEYCODE_BACK;
                            }
                        });
                    }

                } else {
                    view.setEnabled(enabled);
                }
            }
        });
    }

    /**
     * Asks the input method manager whether any view is currently its active target.
     */
    public boolean hasTextInput() {

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        return inputMethodManager.isActive();
    }

    public void setTextInput(boolean input) {

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Toggles the soft keyboard, so each call flips the current state whatever value is
        // passed.
        inputMethodManager.toggleSoftInput(0, 0);
    }

    private final AtomicInteger gLastAlertHandle = new AtomicInteger(0);
    /**
     * Alert dialogs by handle; numbering starts at 1 as for views, with a separate counter.
     */
    private final HashMap<Integer, AlertDialog> gAlertMap = new HashMap<Integer, AlertDialog>();

    /**
     * Builds a dialog but does not show it; showAlert shows it, and the handle is returned before
     * the UI thread has created it.
     */
    public int newAlert(final String message, final String[] buttons) {

        final int handle = gLastAlertHandle.incrementAndGet();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(message);

                // Up to three labels map to positive, negative and neutral buttons, reported as 0,
                // 1 and 2; any further labels are ignored.
                if (buttons.length > 0) {
                    builder.setPositiveButton(buttons[0], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Clicks are forwarded to native code on the GL thread; the dialog
                            // itself still closes as the button's default.
                            mGLView.queueEvent(new Runnable() {
                                @Override
                                public void run() {

                                    onAlertClick(handle, 0);
                                }
                            });
                        }
                    });
                }

                if (buttons.length > 1) {
                    builder.setNegativeButton(buttons[1], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            mGLView.queueEvent(new Runnable() {
                                @Override
                                public void run() {

                                    onAlertClick(handle, 1);
                                }
                            });
                        }
                    });
                }

                if (buttons.length > 2) {
                    builder.setNeutralButton(buttons[2], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            mGLView.queueEvent(new Runnable() {
                                @Override
                                public void run() {

                                    onAlertClick(handle, 2);
                                }
                            });
                        }
                    });
                }

                // Back and outside taps cannot close it, so only its buttons, hideAlert or
                // deleteAlert do.
                builder.setCancelable(false);

                AlertDialog alertDialog = builder.create();
                // Kept after closing, so the same handle can be shown again until deleteAlert.
                gAlertMap.put(handle, alertDialog);

                Log.d("alert", "Alert " + handle + " created");
            }
        });
        return handle;
    }

    /**
     * Dismisses a visible dialog, then forgets the handle; unknown handles are only logged.
     */
    public void deleteAlert(final int handle) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (gAlertMap.containsKey(handle)) {

                    if (gAlertMap.get(handle).isShowing()) {
                        gAlertMap.get(handle).dismiss();
                    }

                    gAlertMap.remove(handle);

                    Log.d("alert", "Alert " + handle + " deleted");

                } else {
                    Log.e("alert", "Alert " + handle + " not found");
                }
            }
        });
    }

    public void showAlert(final int handle) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (gAlertMap.containsKey(handle)) {
                    gAlertMap.get(handle).show();
                    Log.d("alert", "Alert " + handle + " shown");

                } else {
                    Log.e("alert", "Alert " + handle + " not found");
                }
            }
        });
    }

    public void hideAlert(final int handle) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (gAlertMap.containsKey(handle)) {
                    // hide keeps the dialog alive for a later showAlert, unlike deleteAlert.
                    gAlertMap.get(handle).hide();
                    Log.d("alert", "Alert " + handle + " hidden");

                } else {
                    Log.e("alert", "Alert " + handle + " not found");
                }
            }
        });
    }

    // ------------------------------
    // Class
    // ------------------------------
    static class FontKey {

        /**
         * Font name and size together form the cache key; fontName must be non-null, since equals
         * and hashCode call it.
         */
        private final String fontName;
        private final float fontSize;

        FontKey(final String fontName, final float fontSize) {
            this.fontName = fontName;
            this.fontSize = fontSize;
        }

        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj != null) {
                if (obj instanceof FontKey) {
                    FontKey another = (FontKey)obj;
                    // Sizes compare with ==, so 12.0f and 12.000001f are separate fonts.
                    if (fontName.equals(another.fontName) && fontSize == another.fontSize) {
                        result = true;
                    }
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            // Combines both fields, for example a size of 1.0f and a name hash h give 1065353216 *
            // 31 + h with int overflow, consistent with equals.
            return ((Float)fontSize).hashCode() * 31 + fontName.hashCode();
        }
    }

    // ------------------------------
    // JNI
    // ------------------------------
    public static native void kill();
    /**
     * Of these, only sysInit and fsInit in onCreate and kill in quit are called directly; every
     * other call shown is posted through mGLView.queueEvent so native code runs on the GL thread.
     */
    public static native void sysInit(MainActivity activity);
    public static native void fsInit(AssetManager assetManager);
    public static native void appInit();
    public static native void gfxInit();
    public static native void gfxResize(int width, int height);
    public static native void appUpdateDraw();
    public static native void appTouch(int action, float x, float y, float pressure);
    public static native void appKey(String text, int key, boolean down);
    public static native void newResponse(int handle, int error, ByteBuffer payload, boolean lastReply);
    public static native void pressBackKey();
    public static native void onWebViewResult(int handle, String url, boolean error);
    public static native boolean onWebViewFilter(int handle, String url);
    public static native void onWebViewEvalResult(int handle, String result, int cookie);
    public static native void onAlertClick(int handle, int button);
    public static native void visible(boolean visible);
    public static native void focus(boolean focus);

    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Remote config keys; onCreate installs their defaults, false and 0.
     */
    private static final String VIDEO_AD_ENABLE = "interstitial_video_enable";
    private static final String VIDEO_AD_TRIGGER_THRESHOLD = "interstitial_video_trigger_threshold";

    static {
        // Runs when the class is loaded, before any native method can be called.
        System.loadLibrary("native-lib");
    }

    // ------------------------------
    // 画像
    // ------------------------------
    public Bitmap newBitmap(final String path) {

        // Decodes an image file from the app's assets; an open or read failure gives null, and so
        // does data BitmapFactory cannot decode.
        try {
            try (InputStream stream = getAssets().open(path)) {
                return BitmapFactory.decodeStream(stream);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Bitmap newBitmap(final ByteBuffer buffer) {

        ((Buffer) buffer).position(0);
        // After rewinding to 0, the bytes from the start up to the limit are decoded, whatever the
        // caller's position was.
        int length = buffer.remaining();
        byte[] bytes = new byte[length];
        buffer.get(bytes);

        return BitmapFactory.decodeByteArray(bytes, 0, length);
    }

    // ------------------------------
    // フォント
    // ------------------------------
    private static final Map<Integer, FontObject> mFontHandles = new HashMap<Integer, FontObject>();
    /**
     * Fonts are cached per (name, size) and shared by every activity instance, because both maps
     * are static.
     */
    private static final Map<FontKey, FontObject> mFontCache = new HashMap<FontKey, FontObject>();
    /**
     * Starts at 1, so 0 never names a font.
     */
    private static int mNextFontHandle = 1;

    /**
     * Repeated requests share one handle: getFontHandle("a", 12) twice returns 1 both times, while
     * ("a", 14) then gets 2.
     */
    public int getFontHandle(final String key, final float size) {

        FontKey newKey = new FontKey(key, size);

        if (mFontCache.containsKey(newKey)) {
            return mFontCache.get(newKey).getHandle();
        }

        FontObject fontObject = new FontObject(mNextFontHandle++, key, size);
        mFontHandles.put(fontObject.getHandle(), fontObject);
        mFontCache.put(newKey, fontObject);
        return fontObject.getHandle();
    }

    /**
     * Every metric getter below returns 0 for an unknown handle instead of failing.
     */
    public float fontHandleGetAscent(final int fh) {

        if (!mFontHandles.containsKey(fh)) {
            return 0.0f;
        }

        return mFontHandles.get(fh).getAscent();
    }

    public float fontHandleGetBaseline(final int fh) {

        if (!mFontHandles.containsKey(fh)) {
            return 0.0f;
        }

        return mFontHandles.get(fh).getBaseline();
    }

    public float fontHandleGetDescent(final int fh) {

        if (!mFontHandles.containsKey(fh)) {
            return 0.0f;
        }

        return mFontHandles.get(fh).getDescent();
    }

    public float fontHandleGetHeight(final int fh) {

        if (!mFontHandles.containsKey(fh)) {
            return 0.0f;
        }

        return mFontHandles.get(fh).getHeight();
    }

    public float fontHandleGetLineHeight(final int fh) {

        if (!mFontHandles.containsKey(fh)) {
            return 0.0f;
        }

        return mFontHandles.get(fh).getLineHeight();
    }

    public float fontHandleGetWidth(final int fh, final String str) {

        if (!mFontHandles.containsKey(fh)) {
            return 0.0f;
        }

        return mFontHandles.get(fh).getWidth(str);
    }

    public float[] fontHandleGetWrap(final int fh, final String str, final float width) {

        if (!mFontHandles.containsKey(fh)) {
            // An unknown handle gives two zeros, the same length the caller would read from a real
            // result.
            return new float[] { 0.0f, 0.0f };
        }

        return mFontHandles.get(fh).getWrap(str, width);
    }

    public Bitmap newTextBitmap(final int fh, final String str, final float width, final int align, final boolean border) {

        if (!mFontHandles.containsKey(fh)) {
            return null;
        }

        // Align 0 centres, 1 uses the normal side, 2 the opposite side; any other value keeps
        // ALIGN_NORMAL.
        Layout.Alignment layoutAlign = Layout.Alignment.ALIGN_NORMAL;
        switch (align) {

            case 0:
                layoutAlign = Layout.Alignment.ALIGN_CENTER;
                break;

            case 1:
                layoutAlign = Layout.Alignment.ALIGN_NORMAL;
                break;

            case 2:
                layoutAlign = Layout.Alignment.ALIGN_OPPOSITE;
                break;
        }

        return mFontHandles.get(fh).newTextBitmap(str, width, layoutAlign, border);
    }

    // ------------------------------
    // 暗号化
    // ------------------------------
    public ByteBuffer randomData(final int length) {

        // Fills a direct buffer with length bytes from SecureRandom; a direct buffer can be
        // addressed from native code.
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);

        ByteBuffer buffer = ByteBuffer.allocateDirect(length);
        buffer.put(bytes);

        return buffer;
    }

    /**
     * Factory methods that each return a new object of the named class; their behaviour lives in
     * those classes.
     */
    Transformation newDigest(final int algo) {
        return new Digest(algo);
    }

    Transformation newHmac(final ByteBuffer password, final int algo) {
        return new Hmac(password, algo);
    }

    Transformation newCrypt(final ByteBuffer key, final ByteBuffer iv, final boolean encrypt) {
        return new Crypt(key, iv, encrypt);
    }

    Transformation newCompression(final int algo, final int streamSize) {
        return new Compression(algo, streamSize);
    }

    // ------------------------------
    // ネットワーク
    // ------------------------------
    private Map<Integer, RequestObject> mRequestHandles = new HashMap<Integer, RequestObject>();
    /**
     * Request handles start at 1; 0 from newHttpRequest means nothing was sent.
     */
    private int mNextRequestHandle = 1;

    public int newHttpRequest(final String method, final String url, final float timeout, final HashMap header, final ByteBuffer content) {

        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        // Only a connected Wi-Fi or mobile network is accepted; with none, or another type such as
        // Ethernet, the call returns 0 at once.
        if (info == null || !info.isConnected() ||
            !(info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE)) {
            return 0;
        }

        try {
            URL reqUrl = new URL(url);
            // The request is registered in mRequestHandles before run is called, and its handle is
            // returned afterwards.
            RequestObject request = new RequestObject(mNextRequestHandle++, method, reqUrl, timeout, header, content);
            mRequestHandles.put(request.getHandle(), request);
            request.run(mGLView);
            return request.getHandle();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return 0;
    }

    // ------------------------------
    // Clipboard
    // ------------------------------
    public String getClipboardText() {

        // Reads the clipboard on the UI thread and blocks for it; an empty clipboard or a failure
        // gives "".
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {

                ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData data = manager.getPrimaryClip();
                if (data != null && data.getItemCount() > 0) {
                    // Only the first item is used, coerced to text, so a URI item yields its text
                    // form.
                    return data.getItemAt(0).coerceToText(MainActivity.this).toString();
                }

                return "";
            }
        });
        runOnUiThread(task);

        try {
            return task.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return "";
    }

    // ------------------------------
    // システム情報
    // ------------------------------
    public int getProcessorCount() {

        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Returns { 4 when charging else 0, capacity percent when not charging else 0, estimate or 0
     * }.
     */
    public float[] getPowerInfo() {

        BatteryManager batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);

        float result[] = new float[] { 0.0f, 0.0f, 0.0f };

        if (batteryManager.isCharging()) {
            result[0] = 4.0f;

        } else {
            result[1] = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }

        // While charging result[1] stays 0, so batteryLevel is 1.0; otherwise 80 percent gives
        // 0.2.
        double batteryLevel = 1.0 - (result[1] / 100.0);

        double batteryCapacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
        double current = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
        if (current > 0.0) {
            // Example: level 0.2, charge counter 3000000, average current 1000000 gives ceil(0.2 *
            // 3000000 * 3600 / 1000000) = 2160. A current of zero or below leaves 0.
            result[2] = (float)Math.ceil(batteryLevel * ((batteryCapacity * 3600.0) / current));
        }

        return result;
    }

    /**
     * True when at least one installed activity can view the URL; nothing is launched.
     */
    public boolean canOpenURL(final String url) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

        return (list.size() > 0);
    }

    public boolean openURL(final String url) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        // Starts the viewer only when one resolves, and reports whether it did.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
            return true;

        } else {
            return false;
        }
    }

    /**
     * Sets plain text on the UI thread and returns before it is applied.
     */
    public void setClipboardText(final String text) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText("text", text);
                manager.setPrimaryClip(data);
            }
        });
    }

    public void vibrate(final float duration) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // Duration is in seconds: 0.25 becomes 250 ms.
                vibrator.vibrate((long)(duration * 1000.0f));
            }
        });
    }

    /**
     * Native teardown runs first and mInit is cleared before the task is finished and the process
     * is ended.
     */
    public void quit() {
        kill();
        mInit = false;
        finishAndRemoveTask();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Registers the file at path as a MediaStore image and offers the resulting URI to a share
     * chooser; any failure is only printed.
     */
    public void share(final String path) {

        try {
            ContentValues values = new ContentValues(2);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.MediaColumns.DATA, path);
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            Intent share = new Intent(Intent.ACTION_SEND);

            //intentのデータタイプをimageに
            share.setType("image/jpeg");

            share.putExtra(Intent.EXTRA_STREAM, uri);

            startActivity(Intent.createChooser(share, "Share"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses elapsed time since boot, so the delay still counts while the device sleeps, and the
     * alarm wakes the device.
     */
    public void scheduleNotification(final int seconds, final String message, final String identifier) {

        // Get the Intent that must be executed
        // when the notification is tapped.
        PendingIntent pendingintent
                = createIntent(message, identifier);

        // Get a reference to the AlarmManager
        // to schedule the alarm to send the
        // notification.
        long futureInMillis =
                SystemClock.elapsedRealtime() + 1000L * seconds;

        AlarmManager alarmManager =
                (AlarmManager) getSystemService(ALARM_SERVICE);

        // AlarmManager.set lets the system batch the alarm, so delivery can come later than the
        // requested time.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingintent);
    }

    public void cancelNotification(final String identifier) {

        // The message is not needed to cancel: PendingIntent matching ignores extras, so an intent
        // with the same component and identifier category finds the scheduled alarm.
        PendingIntent pendingIntent = createIntent("", identifier);

        AlarmManager alarmManager =
                (AlarmManager) getSystemService(ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);
    }

    /**
     * Builds the notification with a tap action that reopens this activity, and wraps it in a
     * broadcast to NotificationPublisher for the alarm to deliver.
     */
    private PendingIntent createIntent(String message, String identifier) {

        // Set up an intent so that tapping the notifications returns to this app:
        Intent intent      = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // Build the notification:
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle("Gあつめ");
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.push_icon);
        builder.setContentIntent(pending);
        builder.setAutoCancel(true);

        Notification notification = builder.build();

        Intent notificationIntent
                = new Intent(this, NotificationPublisher.class);

        // Each notification carries id 1.
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 1);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);

        // The identifier is added as a category, so each identifier is a separate alarm even
        // though all share request code 0.
        notificationIntent.addCategory(identifier);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching intent, so rescheduling
        // an identifier carries the new message.
        return PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Writes raw ARGB_8888 pixels to an image file: the buffer must hold width * height * 4 bytes;
     * 10 x 10 needs 400.
     */
    public boolean encodeImage(final ByteBuffer buffer, final String type, final int width, final int height, final String path) {

        try {

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);

                File file = new File(path);
            // Missing parent directories are created first, so a new folder in path is allowed.
            file.getParentFile().mkdirs();
                FileOutputStream fileOutputStream = new FileOutputStream(file);

                Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
                int quality = 0;
                // "JPEG" is written at quality 100; "PNG" and any other string give PNG, whose
                // quality value is not used.
                switch (type) {
                    case "JPEG":
                        compressFormat = Bitmap.CompressFormat.JPEG;
                        quality = 100;
                        break;
                    case "PNG":
                        compressFormat = Bitmap.CompressFormat.PNG;
                        quality = 0;
                        break;
                }

                bitmap.compress(compressFormat, quality, fileOutputStream);
                fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Returns false only for I/O failures; true means the file was written and closed.
            return false;
        }

        return true;
    }

    /**
     * The ad methods below only forward to the shared helper.
     */
    public void setAdRestriction(boolean adDisabled) {
        ironSource().setAdRestriction(adDisabled);
    }

    public boolean showVideoAd(final String placementName) {
        return ironSource().showVideoAd(placementName);
    }

    public void requestVideoAd(final String placementName) {
        ironSource().requestVideoAd(placementName);
    }

    public void loadInterstitialAd() {
        ironSource().loadInterstitialAd();
    }

    public boolean showInterstitialAd() {
        return ironSource().showInterstitialAd();
    }

    public boolean isInterstitialAdEnabled() {
        // Before onCreate the field is null and false is returned; afterwards the remote value or
        // the false default applies.
        if (mFirebaseRemoteConfig != null) return mFirebaseRemoteConfig.getBoolean(VIDEO_AD_ENABLE);
        return false;
    }

    public int getInterstitialAdTriggerThreshold() {
        // The remote long is cast to int, and 0 is the default.
        if (mFirebaseRemoteConfig != null) return (int)mFirebaseRemoteConfig.getLong(VIDEO_AD_TRIGGER_THRESHOLD);
        return 0;
    }

    /**
     * Looks up a string resource by name; an unknown key gives id 0, and getString then throws
     * Resources.NotFoundException.
     */
    public String localize(String key) {
        int resource = getResources().getIdentifier(key, "string", getPackageName());
        return getResources().getString(resource);
    }

    /**
     * Registered with LocaleObservable in onCreate and removed in onDestroy. Any notification from
     * it quits the app.
     */
    @Override
    public void update(Observable o, Object arg) {
        quit();
    }

    // ------------------------------
    // アクティビティ
    // ------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setTheme(R.style.AppTheme);

        // The GL view must exist before anything below, since most handlers post to its queue.
        mGLView = new CustomGLSurfaceView(this);
        // Created before any newWebView call registers it on a page.
        gJSResult = new JSResult();
        mGLView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // The GL view is set as content before the native library receives the activity and the
        // asset manager.
        setContentView(mGLView);

        sysInit(this);
        fsInit(getAssets());

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Get Firebase Remote Config instance.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Create a Firebase Remote Config setting.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        // Set Config setting.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Set default Remote Config parameter value.
        Map<String, Object> defaultConfigValueMap = new HashMap<>();
        defaultConfigValueMap.put(VIDEO_AD_ENABLE, false);
        defaultConfigValueMap.put(VIDEO_AD_TRIGGER_THRESHOLD, 0);
        // Defaults cover the time before a fetch succeeds, and any fetch that fails.
        mFirebaseRemoteConfig.setDefaultsAsync(defaultConfigValueMap);

        // Fetched values become active when this task completes; the result only says whether
        // anything changed, and is logged.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    Log.d("FirebaseRemoteConfig", "設定値が更新されました: " + Boolean.toString(updated));
                } else {
                    Log.w("FirebaseRemoteConfig", "設定値のフェッチに失敗しました", task.getException());
                }
            }
        });

        // The ad helper receives the GL view as well as the activity.
        ironSource().init(this, mGLView);
        playGamesHelper.init(this);

        // Stores the stable insets on each inset pass so the safe-area getters return pixel
        // margins without further queries.
        mGLView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {

                MainActivity.this.left   = windowInsets.getStableInsetLeft();
                MainActivity.this.top    = windowInsets.getStableInsetTop();
                MainActivity.this.right  = windowInsets.getStableInsetRight();
                MainActivity.this.bottom = windowInsets.getStableInsetBottom();

                return windowInsets;
            }
        });

        // Paired with deleteObserver in onDestroy, so an activity is not notified once it is
        // destroyed.
        LocaleObservable.getInstance().addObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The GL view and handle WebViews resume before native code learns it is focused and
        // visible.
        mGLView.onResume();
        resumeWebViews();

        // mDoResume marks a return to an already initialised app; the first resume leaves it
        // false.
        if (mInit) {
            mDoResume = true;
        }
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                focus(true);
                visible(true);
            }
        });
    }

    /**
     * Written by the insets listener; each stays 0 until the first inset pass.
     */
    int top, left, right, bottom;

    public int getSafeAreaLeft()   { return left; }
    public int getSafeAreaTop()    { return top; }
    public int getSafeAreaRight()  { return right; }
    public int getSafeAreaBottom() { return bottom; }
    
    @Override
    public void onPause() {
        // Native code is told first, then the WebViews and the GL view pause.
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                focus(false);
                visible(false);
            }
        });

        pauseWebViews();
        mGLView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocaleObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus reapplies the immersive full-screen flags, which the system can clear.
        if (hasFocus) {
            mGLView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Touches are copied into final locals before posting because the MotionEvent may be reused
     * once this method returns.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final float x;
        final float y;
        final float pressure;

        final int action = event.getAction();

        x = event.getX();
        y = event.getY();
        pressure = event.getPressure();

        // Uses the raw action value, so only the first pointer's down, up, move and cancel are
        // forwarded; second-finger actions have other values and are ignored.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                mGLView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Down and up send pressure 0; only moves send the measured pressure.
                        appTouch(action, x, y,0.0f);
                    }
                });

                break;

            case MotionEvent.ACTION_MOVE:
                // Touch event(s)
                mGLView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        appTouch(action, x, y, pressure);
                    }
                });

                break;

            case MotionEvent.ACTION_CANCEL:
                mGLView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        appTouch(action, x, y,0.0f);
                    }
                });
                break;
        }
        return true;
    }

    /**
     * Back always goes to native code and is consumed; other keys send their character and scan
     * code.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    pressBackKey();
                }
            });
            return true;
        }

        // getUnicodeChar gives 0 for keys without a character, so native code then gets a
        // one-character "\0" string.
        final char[] text = Character.toChars(event.getUnicodeChar());
        final int scanCode = event.getScanCode();

        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                appKey(new String(text), scanCode, true);
            }
        });

        // Volume keys are still handled by the system
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        // Volume keys are forwarded to native code too, but then passed to the system.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Key releases are forwarded with down = false, including back, which onKeyDown handles
     * differently.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        final char[] text = Character.toChars(event.getUnicodeChar());
        final int scanCode = event.getScanCode();

        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                appKey(new String(text), scanCode, false);
            }
        });

        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Reports the longer physical side as width and the shorter as height: 1080 x 2400 gives 2400
     * and 1080 in either orientation.
     */
    public int getDeviceWidth() {

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);
        return Math.max(size.x, size.y);
    }

    public int getDeviceHeight() {

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);
        return Math.min(size.x, size.y);
    }

    // ------------------------------
    // 写真
    // ------------------------------
    String          mPendingShareFilename;

    /**
     * Request code matched in onRequestPermissionsResult below.
     */
    final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {

                // Only the first permission's result is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (mPendingShareFilename != null) {
                        // A granted permission completes the pending share with an empty title.
                        realShare("", mPendingShareFilename);
                    }

                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {

                    // On denial the pending share is dropped and an explanation dialog with an OK
                    // button is shown.
                    mPendingShareFilename = null;

                    // 許可が得られなかったのでエラー
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this);

                    builder.setMessage("機器内の写真、メディア、ファイルへのアクセスが許可されていないため\nリザルト画面の画像を保存、シェアすることができません。\nシェアを有効にするには、設定からアクセスの許可をしてください。");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    builder.show();

                } else {

                    // Any other outcome, such as an empty result array, also drops the pending
                    // share.
                    if (mPendingShareFilename != null) {
                        mPendingShareFilename = null;
                    }
                }

                break;
            }
        }
    }

    /**
     * Position and scale arguments are not used; the share goes straight to realShare.
     */
    public void share(float x, float y, float scaleX, float scaleY, String title, String mediaFilename) {

        try {
            realShare(title, mediaFilename);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the file through the app's FileProvider with a chooser; mediaFilename must lie under
     * a path that provider exposes.
     */
    public void realShare(String title, String mediaFilename) {

        try {
            Uri uri = FileProvider.getUriForFile(this, "jp.co.welrenix.nekohopper.fileprovider", new File(mediaFilename));

            ShareCompat.IntentBuilder.from(this)
                    .setChooserTitle("ネコホッピング")
                    .setSubject("ネコホッピング")
                    .setType("image/*")
                    .setText(title)
                    .setStream(uri)
                    .startChooser();

            // Cleared only after the chooser starts, so a failure keeps any pending name.
            mPendingShareFilename = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
