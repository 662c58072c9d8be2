/*
 * Builds an about screen entirely in code. onCreate picks background, text and hint colors from
 * day or night color resources and applies them to the system bars through edge-to-edge mode. It
 * then stacks an icon, a centered title and version line, text paragraphs, two tappable link rows
 * and a credits list in a right-to-left vertical column inside a ScrollView. Every text view comes
 * from createTextView, which uses dpToPx for its margin, so spacing scales with screen density.
 */
package ir.renletia.map;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;

import app.web.AboutLinkAction;
import app.web.AboutLinkClickListener;

import androidx.core.view.ViewCompat;

import compat.CompatUtils;

import listeners.InsetsListener;

public final class AboutActivity extends ComponentActivity {

    /**
     * Multiplies by the display density and truncates toward zero; for example, 14 dp at density
     * 2.625 gives 36.75, which is returned as 36.
     */
    public final int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density);
    }

    /**
     * Unit 2 is sp, so the size follows the user's font scale. Text direction 4 forces
     * right-to-left. The params fill the parent's width, wrap the height and add a 14 dp top gap
     * above each added view.
     */
    public final TextView createTextView(String text, float textSizeSp, int color, boolean bold) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(2, textSizeSp);
        textView.setLineSpacing(0.0f, 1.35f);
        textView.setTextDirection(4);
        if (bold) {
            // Keeps the current typeface family and only adds bold.
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = dpToPx(14);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        int nightMode;
        int backgroundRes;
        int textRes;
        int hintRes;
        SystemBarStyle barStyle;
        super.onCreate(bundle);
        // Night mode is active when the UI mode night bits equal UI_MODE_NIGHT_YES
        if ((getResources().getConfiguration().uiMode & 48) == 32) {
            nightMode = 1;
        } else {
            nightMode = 0;
        }
        // Each of these colors has a day and a night resource, and nightMode chooses which one is
        // read. The accent color uses one resource in both modes.
        if (nightMode != 0) {
            backgroundRes = 2130837515;
        } else {
            backgroundRes = 2130837514;
        }
        int backgroundColor = CompatUtils.getColor(this, backgroundRes);
        if (nightMode != 0) {
            textRes = 2130837511;
        } else {
            textRes = 2130837510;
        }
        int textColor = CompatUtils.getColor(this, textRes);
        if (nightMode != 0) {
            hintRes = 2130837513;
        } else {
            hintRes = 2130837512;
        }
        int hintColor = CompatUtils.getColor(this, hintRes);
        int accentColor = CompatUtils.getColor(this, 2130837509);
        // The colors must be resolved before this step because both bar styles need the background
        // color. The light style also takes the text color as its dark scrim. The same style is
        // passed for the status bar and the navigation bar.
        if (nightMode != 0) {
            barStyle = SystemBarStyle.dark(backgroundColor);
        } else {
            barStyle = SystemBarStyle.light(backgroundColor, textColor);
        }
        EdgeToEdge.enable(this, barStyle, barStyle);
        LinearLayout linearLayout = new LinearLayout(this);
        // Orientation 1 stacks children vertically, layout direction 1 orders them right to left,
        // and gravity 1 centers them horizontally, which is what centers the fixed 96 dp icon.
        linearLayout.setOrientation(1);
        linearLayout.setLayoutDirection(1);
        linearLayout.setGravity(1);
        linearLayout.setPadding(dpToPx(24), dpToPx(32), dpToPx(24), dpToPx(32));
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(2131230720);
        imageView.setContentDescription(getString(2131296269));
        linearLayout.addView(imageView, new LinearLayout.LayoutParams(dpToPx(96), dpToPx(96)));
        String appName = getString(2131296269);
        TextView titleView = createTextView(appName, 22.0f, textColor, true);
        titleView.setGravity(17);
        linearLayout.addView(titleView);
        // The second argument is substituted into the version format string, so that resource must
        // contain a placeholder.
        String versionText = getString(2131296267, "1.2.6".replace("-debug", " (Debug)"));
        TextView versionView = createTextView(versionText, 14.0f, hintColor, false);
        versionView.setGravity(17);
        linearLayout.addView(versionView);
        String descriptionText = getString(2131296257);
        linearLayout.addView(createTextView(descriptionText, 15.0f, textColor, false));
        String detailsText = getString(2131296256);
        linearLayout.addView(createTextView(detailsText, 15.0f, textColor, false));
        String noticeText = getString(2131296264);
        linearLayout.addView(createTextView(noticeText, 14.0f, hintColor, false));
        String firstLinkText = getString(2131296262);
        AboutLinkAction firstLinkAction = new AboutLinkAction(this, 0);
        TextView firstLinkView = createTextView(firstLinkText, 16.0f, accentColor, true);
        // Link rows are kept at least 48 dp tall so they stay easy to tap even when their text is
        // a single short line.
        firstLinkView.setMinHeight(dpToPx(48));
        // start | center_vertical
        firstLinkView.setGravity(8388627);
        firstLinkView.setOnClickListener(new AboutLinkClickListener(firstLinkAction));
        linearLayout.addView(firstLinkView);
        String linkNoteText = getString(2131296263);
        linearLayout.addView(createTextView(linkNoteText, 14.0f, textColor, false));
        String secondLinkText = getString(2131296265);
        // Both link rows use the same action and listener types; only the integer passed with the
        // activity differs.
        AboutLinkAction secondLinkAction = new AboutLinkAction(this, 1);
        TextView secondLinkView = createTextView(secondLinkText, 16.0f, accentColor, true);
        secondLinkView.setMinHeight(dpToPx(48));
        secondLinkView.setGravity(8388627);
        secondLinkView.setOnClickListener(new AboutLinkClickListener(secondLinkAction));
        linearLayout.addView(secondLinkView);
        String creditsHeader = getString(2131296261);
        linearLayout.addView(createTextView(creditsHeader, 14.0f, hintColor, false));
        for (int creditRes : new int[]{2131296260, 2131296258, 2131296259}) {
            String creditText = getString(creditRes);
            linearLayout.addView(createTextView(creditText, 13.0f, hintColor, false));
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(backgroundColor);
        // Fill-viewport stretches the column to at least the visible height when its content is
        // shorter than the screen.
        scrollView.setFillViewport(true);
        scrollView.addView(linearLayout);
        ViewCompat.setOnApplyWindowInsetsListener(scrollView, new InsetsListener(2));
        setContentView(scrollView);
    }
}
