/*
 * Lays out a RecyclerView backed by PermissionListAdapter over Utils' permission list, then checks
 * that each row shows its message and the allow icon when its status is true or the deny icon when
 * it is not.
 */
package com.rennero.locationtracker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennero.EarnSmart.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class PermissionListAdapterTest extends AppTestBase {

    @Test
    public void aRowPerPermissionWithItsMessageAndAllowOrDenyIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<PermissionList> items = Utils.INSTANCE.getPermissionListArray();
        // Only the second item is marked allowed, so the rows must show different icons.
        items.get(1).setStatus(true);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new PermissionListAdapter(items, activity));
        activity.setContentView(list);
        // RecyclerView creates its rows only during layout, so the test measures and lays it out
        // at a fixed 1080 × 1920.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        // The list is expected to hold four items, and all four fit on the screen.
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < 4; i++) {
            View row = list.getChildAt(i);
            assertEquals(items.get(i).getMessage(), ((TextView) row.findViewById(R.id.txtMessage)).getText().toString());
            // Row 1 is the only allowed one.
            int icon = i == 1 ? R.drawable.ic_allow : R.drawable.ic_deny;
            assertEquals(ContextCompat.getDrawable(activity, icon).getConstantState(),
                    ((ImageView) row.findViewById(R.id.imgStatus)).getDrawable().getConstantState());
        }
    }
}
