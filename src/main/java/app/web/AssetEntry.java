/*
 * Holds one manifest entry: the file under `web/` and the MIME type it is served with.
 */
package app.web;

public final class AssetEntry {
    public final String assetPath, mimeType;

    public AssetEntry(String assetPath, String mimeType) {
        this.assetPath = assetPath;
        this.mimeType = mimeType;
    }
}
