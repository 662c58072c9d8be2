/*
 * Adapts a Kotlin Function0 to a view click listener, invoking it on every click and ignoring both
 * the clicked view and the returned value.
 */
package app.web;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class AboutLinkClickListener implements View.OnClickListener {
    public final Function0 action;

    public AboutLinkClickListener(Function0 action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        this.action.invoke();
    }
}
