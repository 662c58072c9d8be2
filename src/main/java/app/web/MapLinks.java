package app.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import ir.renletia.map.MainActivity;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.text.TextUtils;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Shared url/link handling: recognises the app's own urls, hands other links to external apps and turns incoming
 * links (app urls, `geo:` and the app's own scheme) into map urls.
 */
public abstract class MapLinks {

    /**
     * Origins compared by isAppOrigin, lower-case and with no trailing slash.
     */
    public static final Set appUrls = SetsKt.setOf(new String[]{"https://mapsite.example", "https://www.mapsite.example"});
    public static final Set appHosts = SetsKt.setOf(new String[]{"mapsite.example", "www.mapsite.example"});
    /**
     * The only data schemes an `intent:` url may pass on to another app.
     */
    public static final Set safeSchemes = SetsKt.setOf(new String[]{"http", "https", "tel", "geo", "mailto"});

    /** `lat,lng` with optional spaces and signs, then an optional `(label)`: groups 1, 2 and 3. */
    public static final Regex geoParser = new Regex("\\s*([+-]?[0-9.]+)\\s*,\\s*([+-]?[0-9.]+)\\s*(?:\\((.*)\\))?");

    /** `http(s)://mapsite.example/...` or `http(s)://www.mapsite.example/...`. */
    public static boolean isAppUrl(Uri uri) {
        // Only http and https count. The host is lower-cased with Locale.ROOT so the device locale
        // cannot change the comparison. Port, path and user info are not looked at.
        if ((Intrinsics.areEqual(uri.getScheme(), "https") || Intrinsics.areEqual(uri.getScheme(), "http")) &&
                CollectionsKt.contains(appHosts, uri.getHost() != null ? uri.getHost().toLowerCase(Locale.ROOT) : null))
            return true;
        return false;
    }

    /** Whether the url, without trailing slashes, is one of the app's origins (e.g. `https://mapsite.example`). */
    public static boolean isAppOrigin(String url) {
        if (url == null) return false;
        int end = url.length();
        while (end > 0 && url.charAt(end - 1) == '/') end--;
        String lower = url.substring(0, end).toLowerCase(Locale.ROOT);
        return appUrls.contains(lower);
    }

    /**
     * Hands a url to the appropriate external app. `intent:` urls are reduced to a safe view/dial intent, local and
     * script schemes are ignored.
     */
    public static void openUrl(Context context, Uri uri) {
        // A missing scheme becomes "" and falls through to the plain view intent below.
        switch ((uri.getScheme() != null ? uri.getScheme() : "").toLowerCase(Locale.ROOT)) {
            case "intent": {
                Intent intent;
                try {
                    intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                } catch (Exception e) {
                    return; // malformed
                }

                // The fallback is read here because the catch block below needs it after the
                // launch fails.
                Uri fallback = intent.getStringExtra("browser_fallback_url") != null ? Uri.parse(intent.getStringExtra("browser_fallback_url")) : null;
                // An intent url without an action is treated as a view link.
                String action = intent.getAction() != null ? intent.getAction() : Intent.ACTION_VIEW;

                // Do not launch arbitrary actions like e.g. `MAIN`+`HOME`
                if (!action.equals(Intent.ACTION_VIEW) && !action.equals(Intent.ACTION_DIAL)) return;

                // Only data with a safe scheme is handed on
                if (!CollectionsKt.contains(safeSchemes, intent.getData() != null && intent.getData().getScheme() != null ? intent.getData().getScheme().toLowerCase(Locale.ROOT) : null))
                    return;

                // A fresh intent copies only action, data, type and package. The parsed intent's
                // extras, component, flags and selector are dropped.
                Intent view = new Intent(action).setDataAndType(intent.getData(), intent.getType());
                if (intent.getPackage() != null) view.setPackage(intent.getPackage());
                // BROWSABLE limits the targets to activities that accept links. NEW_TASK is needed
                // because the context need not be an Activity.
                view.addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    context.startActivity(view);
                } catch (ActivityNotFoundException | SecurityException e) {
                    // No app takes the intent: use the fallback url, if there is one
                    if (fallback == null) { Toast.makeText(context, ir.renletia.map.R.string.open_in_map_app_failed, Toast.LENGTH_SHORT).show(); return; }
                    // A non-http(s) fallback is dropped without a message.
                    if (MapLinks.isAppUrl(fallback)) { // app urls open in the map view
                        // The explicit component keeps app urls inside this app.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, fallback, context, MainActivity.class));
                    } else if (Intrinsics.areEqual(fallback.getScheme(), "https") || Intrinsics.areEqual(fallback.getScheme(), "http"))
                        MapLinks.openUrl(context, fallback);
                }
                return;
            }
            case "content":
            case "blob":
            case "file":
            case "data":
            case "javascript":
            case "about":
                return; // Schemes that are not handed to other apps

            default:
        }

        // Every scheme not handled above, including "" for a missing scheme, ends up here.
        Intent geo = new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(geo);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(context, ir.renletia.map.R.string.open_in_map_app_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always returns a map url. Null, unknown schemes and `geo:` without a scheme-specific part
     * give the bare map url. Links with the app's own scheme keep their encoded query and fragment
     * but lose host and path. Their query replaces `source=app`, so addSourceParam adds it again
     * when it is absent.
     */
    public static String toMapUrl(Uri uri) {
        // App urls are forced to https.
        if (uri != null && isAppUrl(uri))
            return addSourceParam(uri.buildUpon().scheme("https").build());

        if (uri != null && Intrinsics.areEqual(uri.getScheme(), "geo")) {
            String spec = uri.getEncodedSchemeSpecificPart();
            if (spec != null) {
                String coordPart = Uri.decode(TextUtils.substringBefore(TextUtils.substringBefore(spec, '?'), ';'));
                int queryStart = spec.indexOf('?');
                // The query stays encoded; each parameter is decoded on its own.
                String query = queryStart == -1 ? "" : spec.substring(queryStart + 1);

                // the first `q=` parameter of the query, if any
                String qParam = null;
                // The -1 limit keeps empty trailing pieces. Only the first `q=` is used.
                for (String param : query.split("&", -1)) {
                    if (param.startsWith("q=")) {
                        qParam = param;
                        break;
                    }
                }
                // '+' is replaced before decoding because Uri.decode leaves '+' as is. An encoded
                // "%2B" therefore still decodes to a literal '+'.
                String qValue = qParam != null ? Uri.decode(qParam.substring(2).replace('+', ' ')) : null;

                // a `q` value that is wholly a coordinate is tried first, then the part before the query
                MatchResult coord;
                if (qValue == null || (coord = geoParser.matchEntire(qValue)) == null)
                    coord = geoParser.find(coordPart, 0);

                Double lat = null;
                // Group 1 is the latitude, group 2 the longitude and group 3 the label.
                String latText = coord != null ? coord.getGroupValues().get(1) : null;
                if (latText != null) {
                    try {
                        lat = StringsKt.toDoubleOrNull(latText);
                    } catch (NumberFormatException e) {
                        lat = null;
                    }
                }
                Double lng = null;
                String lngText = coord != null ? coord.getGroupValues().get(2) : null;
                if (lngText != null) {
                    try {
                        lng = StringsKt.toDoubleOrNull(lngText);
                    } catch (NumberFormatException e) {
                        lng = null;
                    }
                }
                // This rejects a missing value, an out-of-range value and exactly 0,0. NaN also
                // fails, because every comparison with NaN is false.
                if (lat == null || lng == null || !(lat != 0.0 || lng != 0.0) || !(lat >= -90) || !(lat <= 90) || !(lng >= -180) || !(lng <= 180))
                    return "https://mapsite.example/map?source=app";

                // Locale.ROOT keeps '.' as the decimal separator. For example, 35.7 and 51.4
                // become "35.700000,51.400000".
                Uri.Builder sb = Uri.parse("https://mapsite.example/map?source=app").buildUpon()
                        .appendQueryParameter("to", String.format(Locale.ROOT, "%.6f,%.6f", lat, lng));

                String label = null;
                if (coord != null) {
                    List groups = coord.getGroupValues();
                    String raw = groups.size() > 3 ? (String) groups.get(3) : null;
                    if (raw != null) {
                        // trimmed of whitespace and space characters, at most 100 characters
                        int start = 0;
                        // isSpaceChar also catches no-break spaces, which isWhitespace misses.
                        int end = raw.length();
                        while (start < end && (Character.isWhitespace(raw.charAt(start)) || Character.isSpaceChar(raw.charAt(start)))) start++;
                        while (end > start && (Character.isWhitespace(raw.charAt(end - 1)) || Character.isSpaceChar(raw.charAt(end - 1)))) end--;
                        String trimmed = TextUtils.truncate(raw.substring(start, end), 100);
                        // A label that is blank after trimming adds no `n` parameter.
                        label = trimmed.length() > 0 ? trimmed : null;
                    }
                }
                if (label != null) sb.appendQueryParameter("n", label);
                return sb.build().toString();
            }

        } else if (uri != null && Intrinsics.areEqual(uri.getScheme(), "ir.renletia.map"))
            // Links with the app's own scheme
            return addSourceParam(Uri.parse("https://mapsite.example/map?source=app").buildUpon()
                    .encodedQuery(uri.getEncodedQuery()).encodedFragment(uri.getEncodedFragment()).build());

        return "https://mapsite.example/map?source=app";
    }

    public static String addSourceParam(Uri uri) {
        // Map pages without a `source` parameter get `source=app`
        String path = uri.getPath();
        // An existing `source`, even an empty one, is kept. startsWith also matches paths such as
        // "/maps".
        if (path != null && path.startsWith("/map") && uri.getQueryParameter("source") == null)
            uri = uri.buildUpon().appendQueryParameter("source", "app").build();
        return uri.toString();
    }
}
