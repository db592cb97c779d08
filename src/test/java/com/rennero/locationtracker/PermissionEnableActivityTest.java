/*
 * Checks that PermissionEnableActivity picks its instruction text, screenshots, back arrow, scale
 * types and colours from the skew code stored in PreferenceService. Skew codes 520 and 538 each
 * get their own set and 101 gets the general one. The bottom button opens the application settings
 * and the back image finishes the screen. open writes the skew code and then builds a fresh
 * activity, and assertShows compares drawables by their constant state.
 */
package com.rennero.locationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rennero.EarnSmart.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PermissionEnableActivityTest extends AppTestBase {

    private static PermissionEnableActivity open(String skewCode) {
        // The skew code is written before setup so that the new activity reads it while it is
        // being created.
        new PreferenceService(RuntimeEnvironment.getApplication()).setSkewCode(skewCode);
        return Robolectric.buildActivity(PermissionEnableActivity.class).setup().get();
    }

    private static void assertShows(PermissionEnableActivity a, int viewId, int drawableId) {
        Drawable shown = ((ImageView) a.findViewById(viewId)).getDrawable();
        // Each loaded drawable is a new instance, but loads of the same resource share one
        // constant state, so the two are compared by that state.
        assertEquals(ContextCompat.getDrawable(a, drawableId).getConstantState(), shown.getConstantState());
    }

    @Test
    public void instructionsForEachSkewCodeAndTheButtonOpensAppSettings() {
        PermissionEnableActivity a = open("520");
        assertEquals(a.getString(R.string.setting_sellquick), ((TextView) a.findViewById(R.id.settings)).getText().toString());
        assertShows(a, R.id.screen2, R.drawable.gobillscreen2);
        assertShows(a, R.id.screen3, R.drawable.gobill);
        assertShows(a, R.id.backPressed, R.drawable.ic_sell_quick_arrow);
        assertEquals(ImageView.ScaleType.FIT_XY, ((ImageView) a.findViewById(R.id.screen3)).getScaleType());
        // Only the 520 layout is checked for a maximum width of 200 on screen2.
        assertEquals(200, ((ImageView) a.findViewById(R.id.screen2)).getMaxWidth());
        // This cast assumes the background is a plain colour; any other drawable would throw
        // ClassCastException.
        assertEquals(a.getColor(R.color.sellQuickColor),
                ((ColorDrawable) a.findViewById(R.id.bottomLayouts).getBackground()).getColor());

        a = open("538");
        assertEquals(a.getString(R.string.setting_godeliver), ((TextView) a.findViewById(R.id.settings)).getText().toString());
        assertShows(a, R.id.screen2, R.drawable.godeliverscreen2);
        assertShows(a, R.id.screen3, R.drawable.godelivers);
        assertShows(a, R.id.backPressed, R.drawable.ic_backing_arrow_zakya);
        assertEquals(ImageView.ScaleType.FIT_XY, ((ImageView) a.findViewById(R.id.screen2)).getScaleType());

        a = open("101");
        assertEquals(a.getString(R.string.setting_strings), ((TextView) a.findViewById(R.id.settings)).getText().toString());
        assertShows(a, R.id.screen2, R.drawable.screen2);
        assertShows(a, R.id.screen3, R.drawable.screen3);

        ((Button) a.findViewById(R.id.bottomLayouts)).performClick();
        // The bottom layout is clicked as a Button, and it must open the application settings.
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        a.findViewById(R.id.backPressed).performClick();
        // Clicking the back image finishes the activity.
        assertTrue(a.isFinishing());
    }
}
