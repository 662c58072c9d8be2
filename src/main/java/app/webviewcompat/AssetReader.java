package app.webviewcompat;

import android.content.Context;

import androidx.webkit.internal.AssetHelper;

/**
 * Reads the APK's assets for the asset host.
 */
public final class AssetReader {
    public final Context context;

    public AssetReader(Context context) {
        this.context = context;
    }

    public static String guessMimeType(String path) {
        return AssetHelper.guessMimeType(path);
    }
}
