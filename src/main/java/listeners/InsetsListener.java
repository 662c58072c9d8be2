package listeners;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads the view clear of the system bars; kind 3, the main root, also clear of the keyboard.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final int kind;

    public InsetsListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        int types = WindowInsetsCompat.Type.systemBars();
        if (kind == 3) types |= WindowInsetsCompat.Type.ime();
        Insets padding = insets.getInsets(types);
        view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        return WindowInsetsCompat.CONSUMED;
    }
}
