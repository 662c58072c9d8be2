package shadows;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device WebView's WebChromeClient.FileChooserParams.parseResult, which under
 * Robolectric needs the WebView provider and throws UnsupportedOperationException. Parses a file
 * picker's result as the device's WebView does: RESULT_OK with data gives its Uri, or else each
 * item of its ClipData; anything else gives null. Registered for every test in
 * robolectric.properties.
 */
@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {
    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) return null;
        if (data.getData() != null) return new Uri[] {data.getData()};
        ClipData clip = data.getClipData();
        if (clip == null || clip.getItemCount() == 0) return null;
        Uri[] uris = new Uri[clip.getItemCount()];
        for (int i = 0; i < uris.length; i++) uris[i] = clip.getItemAt(i).getUri();
        return uris;
    }
}
