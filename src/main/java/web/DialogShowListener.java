package web;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

/**
 * Lays the dialog's message out right to left once it shows, like the About screen's text.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public DialogShowListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface shown) {
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) message.setTextDirection(View.TEXT_DIRECTION_RTL);
    }
}
