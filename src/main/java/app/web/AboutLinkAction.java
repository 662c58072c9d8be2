/*
 * Runs one of two About-screen link actions. Each opens a fixed web page through a VIEW intent
 * aimed at MainActivity, then closes the About screen. AboutLinkClickListener can wrap an instance
 * so that a view click invokes it.
 */
package app.web;

import android.content.Intent;
import android.net.Uri;

import ir.renletia.map.AboutActivity;
import ir.renletia.map.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class AboutLinkAction implements Function0 {
    public final int kind;
    public final AboutActivity activity;

    public AboutLinkAction(AboutActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        AboutActivity activity = this.activity;
        // Kind 0 opens the privacy-policy page, and any other value opens the site's home page.
        // Naming MainActivity as the target keeps the link inside the app.
        switch (this.kind) {
            case 0:
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://mapsite.example/privacy-policy"), activity, MainActivity.class));
                activity.finish();
                return Unit.INSTANCE;
            default:
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://mapsite.example"), activity, MainActivity.class));
                activity.finish();
                return Unit.INSTANCE;
        }
    }
}
