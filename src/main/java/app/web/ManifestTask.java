/*
 * A Function0 whose result depends on kind: kind 0 builds a WebAssetLoader from a MainActivity
 * source, and any other kind reads the asset index web/index.json through a WebAssetLoader source
 * and returns it as a map from name to AssetEntry. The source must match the kind, or the cast
 * throws ClassCastException. Any failure while reading or parsing the index yields an empty map
 * instead of an exception.
 */
package app.web;

import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import compat.CompatUtils;

import ir.renletia.map.MainActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ManifestTask implements Function0 {
    public final int kind;
    public final Object source;

    public ManifestTask(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        Object source = this.source;
        Map map;
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) source;
                return new WebAssetLoader(mainActivity);
            default:
                // Reads the asset index that maps names to files and types
                WebAssetLoader webAssetLoader = (WebAssetLoader) source;
                // A missing asset, bad JSON, a missing "files" object or an entry lacking "file"
                // or "type" all land in the catch below, which discards any entries already read.
                try {
                    InputStream inputStream = webAssetLoader.context.getAssets().open("web/index.json");
                    Charset charset = Charsets.UTF_8;
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
                    String json;
                    try {
                        json = CompatUtils.readText(bufferedReader);
                    } catch (Throwable readError) {
                        CompatUtils.closeFinally(bufferedReader, readError);
                        throw readError;
                    }
                    bufferedReader.close();
                    JSONObject files = new JSONObject(json).getJSONObject("files");
                    Iterator<String> keys = files.keys();
                    Sequence keySequence = SequencesKt.asSequence(keys);
                    Sequence onceSequence = SequencesKt.constrainOnce(keySequence);
                    // LinkedHashMap keeps entries in the order keys() returned them.
                    LinkedHashMap entries = new LinkedHashMap();
                    Iterator it = onceSequence.iterator();
                    while (it.hasNext()) {
                        Object name = it.next();
                        JSONObject entry = files.getJSONObject((String) name);
                        String file = entry.getString("file");
                        String type = entry.getString("type");
                        entries.put(name, new AssetEntry(file, type));
                    }
                    map = entries;
                } catch (Exception e) {
                    map = MapsKt.emptyMap();
                }
                return map;
        }
    }
}
