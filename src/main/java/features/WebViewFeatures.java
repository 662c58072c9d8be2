/*
 * Lists the WebView features the app checks. Each is a FeatureFlag pairing the WebView's boundary
 * feature name with the first SDK level where the framework has it. It also supplies the exception
 * for a feature that neither side has.
 */
package features;

public abstract class WebViewFeatures {
    /** minSdk for features that the framework never has. */
    private static final int NEVER = Integer.MAX_VALUE;

    public static final FeatureFlag serviceWorkerBasic = new FeatureFlag("SERVICE_WORKER_BASIC_USAGE", 24);
    public static final FeatureFlag serviceWorkerCacheMode = new FeatureFlag("SERVICE_WORKER_CACHE_MODE", 24);
    public static final FeatureFlag serviceWorkerContentAccess = new FeatureFlag("SERVICE_WORKER_CONTENT_ACCESS", 24);
    public static final FeatureFlag serviceWorkerFileAccess = new FeatureFlag("SERVICE_WORKER_FILE_ACCESS", 24);
    public static final FeatureFlag serviceWorkerBlockNetworkLoads = new FeatureFlag("SERVICE_WORKER_BLOCK_NETWORK_LOADS", 24);
    /**
     * With NEVER as minSdk, isSupported is false on every device, so these last two features can
     * only come through the boundary.
     */
    public static final FeatureFlag webMessageListener = new FeatureFlag("WEB_MESSAGE_LISTENER", NEVER);
    public static final FeatureFlag documentStartScript = new FeatureFlag("DOCUMENT_START_SCRIPT:1", NEVER);

    public static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("Neither the framework nor the WebView has this feature");
    }
}
