package app.web;

import android.view.View;

import ir.renletia.map.AboutActivity;

import functions.ResultSupplier;

/**
 * Forwards every click to the wrapped action and discards its result.
 */
public final class AboutLinkClickListener implements View.OnClickListener {
    public final ResultSupplier action;

    public AboutLinkClickListener(ResultSupplier action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        int i = AboutActivity.ZERO;
        this.action.call();
    }
}
