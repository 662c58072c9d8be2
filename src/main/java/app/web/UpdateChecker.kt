/*
 * Runs a one-shot update check: it fetches a JSON document, then tells the listener whether an
 * update is required or optional. The check time is saved in the "store" preferences only after a
 * response has parsed. A required update ignores any earlier dismissal.
 */
package app.web

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import callbacks.ValueUpdater

class UpdateChecker(val context: Context, val now: Long, val listener: ValueUpdater) : Runnable {
    override fun run() {
        var remote: JSONObject? = null
        var connection: HttpURLConnection? = null
        try {
            connection = URL(System.getProperty("update.url") ?: "https://updates.example/map-app.json").openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            // A redirect returns a 3xx code, fails the 200 check and reports nothing.
            connection.instanceFollowRedirects = false
            connection.useCaches = false
            if (connection.responseCode == 200) {
                // Only the first 4096 characters of the response are parsed.
                remote = connection.inputStream.bufferedReader(Charsets.UTF_8).use { inpu ->
                    JSONObject(inpu.readText().take(4096))
                }
            }
        } catch (e: Exception) {
            // Network or JSON errors leave remote null, so run returns below without recording the
            // check.
            remote = null
        } finally {
            connection?.disconnect()
        }
        val updateJson = remote ?: return
        context.getSharedPreferences("store", 0).edit().putLong("update_checked", now).apply()
        // Missing keys default to 0, which passes neither threshold.
        val r = updateJson.optInt("latest", 0)
        val mr = updateJson.optInt("min", 0)
        if (mr > 9) {
            listener.accept(Requirement.Required, r)
            return
        }
        if (r <= 9) return
        // Example: with update_dismissed 12, latest 12 is suppressed but latest 13 is offered.
        if (context.getSharedPreferences("store", 0).getInt("update_dismissed", 0) >= r) return
        listener.accept(Requirement.Optional, r)
    }
}
