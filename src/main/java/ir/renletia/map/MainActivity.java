/*
 * Hosts the app's map pages in one WebView inside a FrameLayout, all set up in onCreate. onCreate
 * loads a JavaScript shim from assets, builds and configures the WebView with its native message
 * bridge, then restores saved history or loads a URL built from the launch intent. It also
 * registers a network callback and checks the installed WebView's major version against 93. Helper
 * classes that receive `this` share state through public fields such as webView, rootLayout,
 * shimScript, splashDone and pendingGeolocation. Lifecycle overrides pass resume and pause to the
 * WebView, save its history under "web", and release everything in onDestroy.
 */
package ir.renletia.map;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.GeolocationPermissions;
import android.webkit.ServiceWorkerController;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.activity.MainThreadTask;
import androidx.activity.result.ActivityResultLauncher;

import androidx.lifecycle.WebViewPart;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Set;

import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;
import org.chromium.support_lib_boundary.ServiceWorkerControllerBoundaryInterface;

import android.util.Pair;
import kotlin.Lazy;
import kotlin.LazyKt;
import browser.ServiceWorkerHolderProvider;
import browser.WebViewSupport;
import androidx.core.content.ContextCompat;
import kotlin.jvm.internal.Intrinsics;
import compat.CompatUtils;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;
import androidx.activity.result.contract.ActivityResultContracts;
import helpers.ServiceWorkerSettingsApplier;
import holders.Holder;
import androidx.core.view.ViewCompat;
import listeners.InsetsListener;
import androidx.core.splashscreen.SplashScreen;
import androidx.webkit.internal.ServiceWorkerClientAdapter;
import util.CompatHelper;
import kotlin.text.Charsets;
import androidx.webkit.internal.WebMessageListenerAdapter;
import app.text.TextUtils;

import features.FeatureFlag;
import app.webviewcompat.ProviderFactoryLoader;
import features.ServiceWorkerBridge;
import features.WebViewFeatures;
import app.webviewcompat.WebViewProviderWrapper;
import androidx.webkit.internal.FrameworkServiceWorkerClient;

import app.web.AppVersion;
import app.web.DialogButtonListener;
import web.DialogShowListener;
import app.web.DismissFinishListener;
import app.web.DownloadStartListener;
import app.web.JsMessageInterface;
import app.web.ListenerRegistry;
import app.web.MainActivityCallback;
import app.web.MapChromeClient;
import app.web.MapLinks;
import app.web.MapWebViewClient;
import app.web.ManifestTask;
import app.web.MessageBridge;
import app.web.NetworkAvailabilityCallback;
import app.web.StoreOpenListener;
import app.web.TripReminderTask;
import web.WebViewError;
import web.ErrorStatus;
import web.VersionStatus;

public final class MainActivity extends ComponentActivity {

    public static final int INITIAL_FLAGS = 0;

    private static final String PARAM_REASON = "reason";
    private static final String PARAM_URL = "u";
    /**
     * Lowest accepted WebView major version. A parsed major below it produces the outdated-WebView
     * dialog, and the value is also formatted into that dialog's message.
     */
    private static final int MIN_WEB_VIEW_MAJOR = 93;
    private static final long LOCATION_DENIED_WINDOW_MILLIS = 60_000L;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final MessageBridge nativeBridge = new MessageBridge(this);
    public final Lazy assetLoader = LazyKt.lazy(new ManifestTask(0, this));
    public final long startUptime = SystemClock.uptimeMillis();
    /**
     * Starts one whole window below zero, so any difference measured against it is at least the 60
     * 000 ms window from the first moment.
     */
    public long locationDeniedTime = -LOCATION_DENIED_WINDOW_MILLIS;
    /**
     * Set in onCreate before createWebView runs, because createWebView reads it and
     * injectShimScript evaluates it.
     */
    public String shimScript;
    /**
     * Null until createWebView finishes and again after onDestroy, so every later use checks for
     * null first.
     */
    public WebView webView;
    /**
     * Null at first, so the first applyTheme call never matches and always applies colors.
     */
    public Boolean lastDarkMode;
    public ValueCallback<Uri[]> filePathCallback;
    public FrameLayout rootLayout;
    public TripReminderTask pendingReminder;
    public NetworkAvailabilityCallback networkCallback;
    public android.app.AlertDialog currentDialog;
    public boolean leftOfflinePage;
    public boolean splashDone;
    public boolean sessionCounted;
    public boolean offlinePageShown;
    public long locationAskedTime;

    /**
     * Holds the requesting origin as first (a String) and a GeolocationPermissions.Callback as
     * second. resolveGeolocationPermission clears it when it answers.
     */
    public Pair pendingGeolocation;
    public String failedUrl;

    /**
     * registerForActivityResult has to run before the activity is started. Field initializers run
     * during construction, which meets that rule.
     */
    public final ActivityResultLauncher notificationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            new MainActivityCallback(1, this));
    public final ActivityResultLauncher locationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
            new MainActivityCallback(2, this));
    public final ActivityResultLauncher fileChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new MainActivityCallback(3, this));
    public final ListenerRegistry lifecycleObserver = new ListenerRegistry(this);

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Stays NO_ERROR unless a later step replaces it. It is the status shown when WebView
        // creation fails, and the one kept when package info can't be read.
        WebViewError pendingError = ErrorStatus.NO_ERROR;
        // The splash screen is installed before super.onCreate, as the SplashScreen API requires.
        SplashScreen splash = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        splash.setKeepOnScreenCondition(new MainActivityCallback(4, this));

        try {
            // The asset is read as UTF-8 through an 8192-char buffer.
            InputStream s = getAssets().open("igapp.js");
            BufferedReader r = new BufferedReader(new InputStreamReader(s, Charsets.UTF_8), 8192);
            String script;
            try {
                script = CompatUtils.readText(r);
            } catch (Throwable error) {
                // On a read failure, the reader is closed without hiding the original throwable,
                // which is then rethrown. On success, the reader is closed after the try.
                CompatUtils.closeFinally(r, error);
                throw error;
            }
            r.close();
            // Fills the script's version placeholder with the same version string that
            // createWebView appends to the user agent.
            shimScript = script.replace("__VERSION__", "1.2.6");
        } catch (IOException error) {
            // An IOException from opening or reading the asset escapes unchecked, so onCreate
            // fails instead of running without a shim.
            throw rethrow(error);
        }

        rootLayout = new FrameLayout(this);
        setContentView(rootLayout);
        // Runs before any WebView exists, so it colors only rootLayout and the system bars.
        applyTheme(isDarkMode());
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new InsetsListener(3));
        getOnBackPressedDispatcher().addCallback(this, lifecycleObserver);

        WebView view;
        try {
            // createWebView throws when the WebView can't be built or when a required feature is
            // missing. It assigns webView only as its last step, so after a throw webView is still
            // null.
            view = createWebView();
        } catch (Throwable error) {
            // Marks splashDone and shows the dialog with NO_ERROR. Since webView is null, that
            // dialog has no continue button and gets a DismissFinishListener.
            splashDone = true;
            showWebViewErrorDialog(pendingError);
            return;
        }

        Bundle webState;
        WebBackForwardList backForwardList;
        if (savedInstanceState != null && (webState = savedInstanceState.getBundle("web")) != null) {
            // restoreState returns null when nothing could be restored. In that case the code
            // falls through and loads the intent's URL.
            backForwardList = view.restoreState(webState);
        } else {
            backForwardList = null;
        }
        if (backForwardList == null) {
            Intent intent = getIntent();
            // When there is no intent or the intent has no data, null is passed to toMapUrl.
            view.loadUrl(MapLinks.toMapUrl(intent != null ? intent.getData() : null));
        }

        ConnectivityManager cm = getConnectivityManager();
        if (cm != null) {
            NetworkAvailabilityCallback named = new NetworkAvailabilityCallback(this);
            try {
                // API 24 and above track the default network. Older versions register for any
                // network with internet capability.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cm.registerDefaultNetworkCallback(named);
                } else {
                    NetworkRequest request = new NetworkRequest.Builder()
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
                    cm.registerNetworkCallback(request, named);
                }
                // The callback is stored only after registration succeeds, so onDestroy
                // unregisters only a registered callback. Any failure is ignored and the app runs
                // without network tracking.
                this.networkCallback = named;
            } catch (Exception ignored) {}
        }

        PackageInfo pi;
        try {
            pi = WebViewSupport.getCurrentPackage(this);
        } catch (Exception e) {
            // With no package info, the version check is skipped and status stays NO_ERROR.
            pi = null;
        }

        WebViewError status = pendingError;
        if (pi != null) {
            String versionName = pi.versionName;
            if (versionName == null) versionName = "";
            // Only the text before the first '.' is parsed as the major version. For example,
            // "92.0.4515.131" gives "92".
            String majorStr = TextUtils.substringBefore(versionName, '.');

            // Parses the major version as a base-10 int, leaving null when it is not a valid number.
            Integer major = null;
            int length = majorStr.length();
            // Any invalid character, lone sign or overflow breaks out of this labelled block,
            // leaving major null.
            parse:
            if (length != 0) {
                char first = majorStr.charAt(0);
                // Digits are accumulated as a negative number so Integer.MIN_VALUE fits. Positive
                // input is bounded by -Integer.MAX_VALUE and negative input by Integer.MIN_VALUE.
                int limit = -Integer.MAX_VALUE;
                int index;
                boolean negative;
                // A first character below '0' can only be a '+' or '-' sign. A sign with no digits
                // after it is rejected.
                if (first < '0') {
                    if (length == 1) break parse;
                    if (first == '+') {
                        index = 1;
                        negative = false;
                    } else if (first == '-') {
                        limit = Integer.MIN_VALUE;
                        index = 1;
                        negative = true;
                    } else {
                        break parse;
                    }
                } else {
                    index = 0;
                    negative = false;
                }
                int result = 0;
                // -Integer.MAX_VALUE / 36, the first overflow bound before it is narrowed for radix 10.
                int limitBeforeMultiply = -59652323;
                for (; index < length; index++) {
                    int digit = Character.digit(majorStr.charAt(index), 10);
                    if (digit < 0) break parse;
                    // On the first crossing, the bound is narrowed to limit / 10 and the check is
                    // repeated. If the bound was already narrowed, crossing it means the next
                    // multiply would overflow.
                    if (result < limitBeforeMultiply) {
                        if (limitBeforeMultiply != -59652323) break parse;
                        limitBeforeMultiply = limit / 10;
                        if (result < limitBeforeMultiply) break parse;
                    }
                    result *= 10;
                    // Rejects the digit if subtracting it would go past limit. For "92", result
                    // moves 0 → -9 → -90 → -92, and major becomes 92.
                    if (result < limit + digit) break parse;
                    result -= digit;
                }
                major = negative ? result : -result;
            }

            // A major of 92 builds an AppVersion status. A major of 93 or higher, or an unparsable
            // version, becomes UNKNOWN_VERSION, which shows no dialog. A negative major such as
            // "-1" also counts as below 93.
            if (major != null && major < MIN_WEB_VIEW_MAJOR) {
                PackageItemInfo appInfo = pi.applicationInfo;
                String viewName;
                if (appInfo != null) {
                    // The package label is used as the display name. It falls back to "Android
                    // System WebView" when the application info or the label is missing.
                    CharSequence labelSeq = appInfo.loadLabel(getPackageManager());
                    viewName = labelSeq != null ? labelSeq.toString() : null;
                    if (viewName == null) viewName = "Android System WebView";
                } else {
                    viewName = "Android System WebView";
                }
                status = new AppVersion(viewName, pi.packageName, versionName);
            } else {
                status = VersionStatus.UNKNOWN_VERSION;
            }
        }

        // Only UNKNOWN_VERSION is turned into "no dialog". Any other status, including the
        // NO_ERROR kept when package info was missing, goes to showWebViewErrorDialog.
        WebViewError resolvedStatus = status.equals(VersionStatus.UNKNOWN_VERSION) ? null : status;
        if (resolvedStatus != null) showWebViewErrorDialog(resolvedStatus);
    }

    public final ConnectivityManager getConnectivityManager() {
        // From API 23 ContextCompat.getSystemService gives the manager. Below that, it is looked up by the
        // service name cached for the class. A null name yields null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getSystemService(this, ConnectivityManager.class);
        }
        String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? ContextCompat.getSystemServiceName(this, ConnectivityManager.class)
                : ContextCompat.getSystemServiceName(this, ConnectivityManager.class);
        return name != null ? (ConnectivityManager) getSystemService(name) : null;
    }

    /**
     * Builds and configures the WebView, wires up the bridge and clients, adds it to rootLayout,
     * and stores it in webView as the last step. It needs rootLayout and shimScript to be set
     * already, and any throw reaches onCreate's catch.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final WebView createWebView() {
        WebView view = new WebView(this);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Uses the same splash colors as applyTheme, so the WebView matches the root background
        // for the current mode.
        int background = CompatUtils.getColor(this, isDarkMode() ? R.color.native_splash_background_dark : R.color.native_splash_background);
        view.setBackgroundColor(background);

        WebSettings s = view.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setDatabaseEnabled(true);
        // Lets media play without a user tap.
        s.setMediaPlaybackRequiresUserGesture(false);
        s.setGeolocationEnabled(true);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(false);
        // File and content URLs are refused, pages can't open new windows, and HTTP subresources
        // are blocked on HTTPS pages.
        s.setAllowFileAccess(false);
        s.setAllowContentAccess(false);
        s.setSupportMultipleWindows(false);
        s.setJavaScriptCanOpenWindowsAutomatically(false);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Keeps the default user agent and appends a client token with the same version used in
        // the shim.
        s.setUserAgentString(s.getUserAgentString() + " ExampleAtlasClient/1.2.6");

        // This setting is static and applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(false);

        // Each service-worker option below first tries the path where isSupported is true, then
        // the boundary path. If neither is available it throws unsupported, which onCreate treats
        // as a WebView failure.
        if (CompatUtils.isFeatureEnabled("SERVICE_WORKER_BASIC_USAGE")) {
            Holder w = ServiceWorkerHolderProvider.INSTANCE;
            ServiceWorkerBridge client = new ServiceWorkerBridge(this);
            FeatureFlag basic = WebViewFeatures.serviceWorkerBasic;
            if (basic.isSupported()) {
                // The framework controller is created once and cached in the holder's first slot.
                // The boundary controller is cached in the second slot.
                if ((ServiceWorkerController) w.first == null) {
                    w.first = ServiceWorkerController.getInstance();
                }
                ((ServiceWorkerController) w.first).setServiceWorkerClient(new FrameworkServiceWorkerClient(client));
            } else {
                if (!basic.isBoundarySupported()) throw WebViewFeatures.unsupported();
                if ((ServiceWorkerControllerBoundaryInterface) w.second == null) {
                    w.second = ProviderFactoryLoader.factory.getServiceWorkerController();
                }
                ServiceWorkerControllerBoundaryInterface boundary = (ServiceWorkerControllerBoundaryInterface) w.second;
                boundary.setServiceWorkerClient(BoundaryInterfaceReflectionUtil.createInvocationHandlerFor(new ServiceWorkerClientAdapter(client)));
            }
            // The holder's third slot supplies the service-worker settings used by every option
            // below.
            CompatHelper settings = (CompatHelper) w.third;
            if (CompatUtils.isFeatureEnabled("SERVICE_WORKER_CACHE_MODE")) {
                FeatureFlag cacheMode = WebViewFeatures.serviceWorkerCacheMode;
                if (cacheMode.isSupported()) {
                    ServiceWorkerSettingsApplier.applyCacheMode(settings.getBridgeSettings());
                } else if (cacheMode.isBoundarySupported()) {
                    // Sets the service-worker cache mode to LOAD_DEFAULT, the same mode used for
                    // pages.
                    settings.getFrameworkSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                } else {
                    throw WebViewFeatures.unsupported();
                }
            }
            if (CompatUtils.isFeatureEnabled("SERVICE_WORKER_CONTENT_ACCESS")) {
                FeatureFlag contentAccess = WebViewFeatures.serviceWorkerContentAccess;
                if (contentAccess.isSupported()) {
                    ServiceWorkerSettingsApplier.applyContentAccess(settings.getBridgeSettings());
                } else if (contentAccess.isBoundarySupported()) {
                    settings.getFrameworkSettings().setAllowContentAccess(false);
                } else {
                    throw WebViewFeatures.unsupported();
                }
            }
            if (CompatUtils.isFeatureEnabled("SERVICE_WORKER_FILE_ACCESS")) {
                FeatureFlag fileAccess = WebViewFeatures.serviceWorkerFileAccess;
                if (fileAccess.isSupported()) {
                    ServiceWorkerSettingsApplier.applyFileAccess(settings.getBridgeSettings());
                } else if (fileAccess.isBoundarySupported()) {
                    settings.getFrameworkSettings().setAllowFileAccess(false);
                } else {
                    throw WebViewFeatures.unsupported();
                }
            }
            if (CompatUtils.isFeatureEnabled("SERVICE_WORKER_BLOCK_NETWORK_LOADS")) {
                FeatureFlag blockNetwork = WebViewFeatures.serviceWorkerBlockNetworkLoads;
                if (blockNetwork.isSupported()) {
                    ServiceWorkerSettingsApplier.applyBlockNetworkLoads(settings.getBridgeSettings());
                } else if (blockNetwork.isBoundarySupported()) {
                    // Leaves service-worker network loads allowed.
                    settings.getFrameworkSettings().setBlockNetworkLoads(false);
                } else {
                    throw WebViewFeatures.unsupported();
                }
            }
        }

        // Read here, which is why onCreate loads shimScript before calling this method.
        String js = shimScript;

        MessageBridge bridge = nativeBridge;
        Set allowedOrigins = MapLinks.appUrls;

        // With the message listener, only pages from MapLinks.appUrls can reach the bridge, via
        // "IgAppPort". Without it, the bridge is exposed to every frame as "IgAppNative".
        if (CompatUtils.isFeatureEnabled("WEB_MESSAGE_LISTENER")) {
            WebViewPart messageListener = new WebViewPart(11, bridge);
            // Throws when the boundary interface lacks message listeners, even though the feature
            // flag was on. onCreate's catch handles it.
            if (!WebViewFeatures.webMessageListener.isBoundarySupported()) throw WebViewFeatures.unsupported();
            WebViewProviderWrapper provider = WebViewSupport.getProvider(view);
            // The allowed origins come from MapLinks.appUrls, copied into an array for the
            // boundary call.
            String[] originRules = (String[]) allowedOrigins.toArray(new String[0]);
            provider.boundary.addWebMessageListener("IgAppPort", originRules, BoundaryInterfaceReflectionUtil.createInvocationHandlerFor(new WebMessageListenerAdapter(messageListener)));
            if (CompatUtils.isFeatureEnabled("DOCUMENT_START_SCRIPT")) {
                if (!WebViewFeatures.documentStartScript.isBoundarySupported()) throw WebViewFeatures.unsupported();
                WebViewProviderWrapper scriptProvider = WebViewSupport.getProvider(view);
                String[] scriptRules = (String[]) allowedOrigins.toArray(new String[0]);
                ScriptHandlerBoundaryInterface scriptHandler = (ScriptHandlerBoundaryInterface) CompatUtils.castTo(
                        ScriptHandlerBoundaryInterface.class,
                        scriptProvider.boundary.addDocumentStartJavaScript(js, scriptRules));
                // shimAtDocumentStart marks that the shim is injected at document start. injectShimScript checks
                // this flag so the shim is not evaluated a second time.
                bridge.shimAtDocumentStart = true;
            }
        } else {
            view.addJavascriptInterface(new JsMessageInterface(bridge), "IgAppNative");
        }

        // The WebView client, chrome client and download listener all receive the activity, so
        // they can reach its public fields.
        view.setWebViewClient(new MapWebViewClient(this));
        view.setWebChromeClient(new MapChromeClient(this));
        view.setDownloadListener(new DownloadStartListener(this));

        FrameLayout frame = rootLayout;
        // Added to the layout before being published in webView, which is the last step that can't
        // throw.
        frame.addView(view);
        webView = view;
        return view;
    }

    public final boolean isDarkMode() {
        // Masks uiMode with the night bits (0x30) and checks for night-yes (0x20).
        return (getResources().getConfiguration().uiMode & 0x30) == 0x20;
    }

    public final void applyTheme(boolean darkMode) {
        // areEqual copes with a null lastDarkMode. An unchanged mode returns early, so repeated
        // calls do nothing.
        if (Intrinsics.areEqual(lastDarkMode, darkMode)) return;
        lastDarkMode = darkMode;
        int color = CompatUtils.getColor(this, darkMode ? R.color.native_splash_background_dark : R.color.native_splash_background);
        SystemBarStyle style = darkMode
                ? SystemBarStyle.dark(color)
                : SystemBarStyle.light(color, Color.parseColor("#14222A"));
        // The same style is used for both the status bar and the navigation bar.
        EdgeToEdge.enable(this, style, style);
        FrameLayout root = rootLayout;
        root.setBackgroundColor(color);
        WebView current = webView;
        // webView is null during the first call from onCreate, so only the root is colored then.
        if (current != null) current.setBackgroundColor(color);
    }

    public final void resolveGeolocationPermission(boolean allow) {
        Pair pending = pendingGeolocation;
        if (pending == null) return;
        // Cleared before invoking, so a second call is a no-op. onDestroy depends on this. retain
        // is false, so the answer is not remembered for later requests.
        pendingGeolocation = null;
        ((GeolocationPermissions.Callback) pending.second).invoke((String) pending.first, allow, false);
    }

    public final void presentDialog(AlertDialog.Builder builder) {
        android.app.AlertDialog existing = currentDialog;
        if (existing != null) existing.dismiss();
        // An existing dialog is dismissed even while finishing. When finishing, no new dialog is
        // created and currentDialog still points to the dismissed one.
        if (isFinishing()) return;
        android.app.AlertDialog created = builder.create();
        created.setOnShowListener(new DialogShowListener(created));
        created.show();
        // Tracked so that the next presentDialog call and onDestroy can dismiss it.
        currentDialog = created;
    }

    /**
     * Builds a themed dialog with two buttons and shows it through presentDialog. The negative
     * button has no listener, so it only closes the dialog.
     */
    public static final void showPromptDialog(MainActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, activity.isDarkMode() ? android.R.style.Theme_Material_Dialog_Alert : android.R.style.Theme_Material_Light_Dialog_Alert)
                .setMessage(2131296277)
                .setPositiveButton(2131296279, new DialogButtonListener(activity, 0))
                .setNegativeButton(2131296278, null);
        activity.presentDialog(builder);
    }

    public final void showWebViewErrorDialog(WebViewError status) {
        String title;
        String packageName;
        if (status instanceof AppVersion) {
            AppVersion av = (AppVersion) status;
            // An AppVersion status formats its label, version and the minimum of 93 into the
            // outdated message and targets that status's package. Any other status gets the
            // missing-WebView message and a fixed default package name.
            title = getString(R.string.webview_error_outdated_message, av.label, av.version, MIN_WEB_VIEW_MAJOR);
            packageName = av.packageName;
        } else {
            title = getString(R.string.webview_error_missing_message);
            packageName = "com.google.android.webview";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, isDarkMode() ? android.R.style.Theme_Material_Dialog_Alert : android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(R.string.webview_error_title)
                .setMessage(title)
                .setPositiveButton(R.string.webview_error_update_webview, new StoreOpenListener(this, packageName));
        // With a WebView, the user can keep going with the dialog's continue button. Without one,
        // dismissing the dialog is handled by DismissFinishListener.
        if (webView != null) {
            builder.setNegativeButton(R.string.webview_error_continue_anyway, null);
        } else {
            builder.setOnDismissListener(new DismissFinishListener(this));
        }
        presentDialog(builder);
    }

    public static final void injectShimScript(MainActivity activity, WebView view, String url) {
        // Skipped when the shim was already registered at document start. Otherwise it runs only
        // when the page's origin is an app origin, and getOrigin gives null for URLs without a
        // scheme or host.
        if (!activity.nativeBridge.shimAtDocumentStart && MapLinks.isAppOrigin(getOrigin(url))) {
            view.evaluateJavascript(activity.shimScript, null);
        }
    }

    public static final void showOfflinePage(MainActivity activity, String url, String reason) {
        // A failure of the offline page itself never redirects again, and failures on non-app URLs
        // are ignored.
        if (url.startsWith("https://appassets.androidplatform.net/assets/offline.html")) return;
        if (!MapLinks.isAppUrl(Uri.parse(url))) return;
        activity.failedUrl = url;
        activity.splashDone = true;
        String resolved = Uri.parse("https://appassets.androidplatform.net/assets/offline.html").buildUpon()
                .appendQueryParameter(PARAM_URL, url).appendQueryParameter(PARAM_REASON, reason).build().toString();
        // The load is posted to the main looper, so it runs later on the UI thread whatever thread
        // called this method.
        activity.mainHandler.post(new MainThreadTask(activity, resolved, 2));
    }

    public static String getOrigin(String url) {
        Uri uri = Uri.parse(url);
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null) {
                String host = uri.getHost();
                if (host != null) {
                    return scheme + "://" + host + (uri.getPort() != -1 ? ":" + uri.getPort() : "");
                }
            }
        }
        return null;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updated so that getIntent returns the newest intent.
        setIntent(intent);
        Uri data = intent.getData();
        // An intent without data, or an intent arriving when no WebView exists, causes no
        // navigation.
        if (data != null && webView != null) {
            webView.loadUrl(MapLinks.toMapUrl(data));
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            Bundle bundle = new Bundle();
            webView.saveState(bundle);
            // Stored under "web", the key onCreate reads back to restore history.
            outState.putBundle("web", bundle);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The WebView is resumed after the activity and, in onPause, paused before it.
        if (webView != null) webView.onResume();
    }

    @Override
    public final void onPause() {
        if (webView != null) webView.onPause();
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        NetworkAvailabilityCallback ncb = networkCallback;
        if (ncb != null) {
            try {
                ConnectivityManager cm = getConnectivityManager();
                // Unregisters only the callback that onCreate registered successfully. Failures
                // are ignored so teardown continues.
                if (cm != null) cm.unregisterNetworkCallback(ncb);
            } catch (Exception ignored) {}
        }

        android.app.AlertDialog dialog = currentDialog;
        if (dialog != null) dialog.dismiss();
        // Denies any pending geolocation request so its callback does not go unanswered.
        resolveGeolocationPermission(false);

        WebView wv = webView;
        if (wv != null) {
            FrameLayout root = rootLayout;
            // The WebView is removed from the layout before it is destroyed, and the field is then
            // cleared so later null checks skip it.
            root.removeView(wv);
            wv.destroy();
        }
        webView = null;
        super.onDestroy();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown unchanged, and this
        // method never returns.
        throw (T) thrown;
    }
}
