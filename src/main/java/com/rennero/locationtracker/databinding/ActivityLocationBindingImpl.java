/*
 * Concrete binding for activity_location that finds the layout's views, hands them to
 * ActivityLocationBinding, and keeps the visibility of three containers in step with the
 * showSearchBox and showMenusLocation flags. The setters for those two flags set a bit in
 * mDirtyFlags and request a rebind. executeBindings later takes and clears the bits under the
 * object lock and applies VISIBLE or GONE only to the views whose bits were set. setVariable
 * routes BR ids to the matching setter, and the constructor ends with invalidateAll so the first
 * pass updates every bound view.
 */
package com.rennero.locationtracker.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rennero.locationtracker.BR;
import com.rennero.locationtracker.R;

public class ActivityLocationBindingImpl extends ActivityLocationBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to fixed slots 4 to 24 of the bindings array; slots 0 to 3 hold the root,
        // mboundView1, mboundView2 and bottomLayout, which this table does not cover.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.withoutSearch, 4);
        sViewsWithIds.put(R.id.onbackPressedIcon, 5);
        sViewsWithIds.put(R.id.onbackPressedText, 6);
        sViewsWithIds.put(R.id.iconImage, 7);
        sViewsWithIds.put(R.id.txtUserName, 8);
        sViewsWithIds.put(R.id.btnStart, 9);
        sViewsWithIds.put(R.id.imageIcon, 10);
        sViewsWithIds.put(R.id.txtStartDateTime, 11);
        sViewsWithIds.put(R.id.txtTravelledKm, 12);
        sViewsWithIds.put(R.id.txtTravelledDuration, 13);
        sViewsWithIds.put(R.id.textOne, 14);
        sViewsWithIds.put(R.id.backGroundOnline, 15);
        sViewsWithIds.put(R.id.txtdataCount, 16);
        sViewsWithIds.put(R.id.btnStop, 17);
        sViewsWithIds.put(R.id.topLayoutForPermission, 18);
        sViewsWithIds.put(R.id.dropIcon, 19);
        sViewsWithIds.put(R.id.gpsSwitch, 20);
        sViewsWithIds.put(R.id.locationSwitchBox, 21);
        sViewsWithIds.put(R.id.batterySwitchBox, 22);
        sViewsWithIds.put(R.id.autoStartSwitch, 23);
        sViewsWithIds.put(R.id.insertBillData, 24);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView2;

    public ActivityLocationBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 25 is the size of the bindings array, one slot for each index from 0 to 24.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private ActivityLocationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local observable fields, then casts each slot to the type its field expects;
        // for example, slot 23 becomes autoStartSwitch and slot 0 becomes layoutRoot.
        super(bindingComponent, root, 0
            , (android.widget.Switch) bindings[23]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.Switch) bindings[22]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.Button) bindings[9]
            , (android.widget.Button) bindings[17]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.Switch) bindings[20]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.Button) bindings[24]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.Switch) bindings[21]
            , (android.widget.ImageView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (android.widget.TextView) bindings[14]
            , (android.widget.RelativeLayout) bindings[18]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[16]
            , (android.widget.RelativeLayout) bindings[4]
            );
        // Tags on the views held in slots 0 to 3 are cleared once those views are mapped, and
        // setRootTag then links the root back to this binding.
        this.bottomLayout.setTag(null);
        this.layoutRoot.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // The mDirtyFlags field starts with every bit set after super returns; this call
        // overwrites it with 0x10, so the first executeBindings sets all three visibilities.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any pending bits are replaced by the invalidate-all
                // bit 0x10, which both visibility masks (0x12 and 0x14) include.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for an id other than the four flags; for a known id, a non-Boolean value
        // throws ClassCastException and null throws NullPointerException on unboxing.
        boolean variableSet = true;
        if (BR.showLocationtracking == variableId) {
            setShowLocationtracking((boolean) variable);
        }
        else if (BR.showSearchBox == variableId) {
            setShowSearchBox((boolean) variable);
        }
        else if (BR.showMenusLocation == variableId) {
            setShowMenusLocation((boolean) variable);
        }
        else if (BR.showStartSession == variableId) {
            setShowStartSession((boolean) variable);
        }
        else {
            variableSet = false;
            }
        return variableSet;
    }

    @Override
    public void setShowLocationtracking(boolean ShowLocationtracking) {
        // Only stores the value: no dirty bit is set, and executeBindings does not read this flag.
        this.mShowLocationtracking = ShowLocationtracking;
    }

    @Override
    public void setShowSearchBox(boolean ShowSearchBox) {
        // The field is written before the dirty bit, so the next executeBindings reads the new
        // value; bit 0x2 selects the bottomLayout update.
        this.mShowSearchBox = ShowSearchBox;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.showSearchBox);
        super.requestRebind();
    }

    @Override
    public void setShowMenusLocation(boolean ShowMenusLocation) {
        // Bit 0x4 selects the mboundView1 and mboundView2 updates in executeBindings.
        this.mShowMenusLocation = ShowMenusLocation;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.showMenusLocation);
        super.requestRebind();
    }

    @Override
    public void setShowStartSession(boolean ShowStartSession) {
        // Like setShowLocationtracking, this only stores the value.
        this.mShowStartSession = ShowStartSession;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and zeroes the flags under the same lock the setters use, so a setter that runs
        // during this pass leaves its bit for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean showSearchBox = false;
        boolean notShowMenusLocation = false;
        int showSearchBoxViewVISIBLEViewGONE = 0;
        int notShowMenusLocationViewVISIBLEViewGONE = 0;
        boolean showMenusLocation = false;
        int showMenusLocationViewVISIBLEViewGONE = 0;

        showSearchBox = this.mShowSearchBox;
        showMenusLocation = this.mShowMenusLocation;

        // 0x12 combines the showSearchBox bit 0x2 with the invalidate-all bit 0x10. For example,
        // after setShowSearchBox(true) the flags are 0x2, so bottomLayout becomes VISIBLE and the
        // menu views are left as they are.
        if ((dirtyFlags & 0x12L) != 0) {
                if (showSearchBox) {
                    // Bits 0x20 through 0x400 are set only on the local copy and are not read
                    // again in this method.
                    dirtyFlags |= 0x40L;
                }
                else {
                    dirtyFlags |= 0x20L;
                }

                // read showSearchBox ? View.VISIBLE : View.GONE
                showSearchBoxViewVISIBLEViewGONE = ((showSearchBox) ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x14L) != 0) {
                if (showMenusLocation) {
                    dirtyFlags |= 0x400L;
                }
                else {
                    dirtyFlags |= 0x200L;
                }

            // read !showMenusLocation
            notShowMenusLocation = !showMenusLocation;
            // read showMenusLocation ? View.VISIBLE : View.GONE
            showMenusLocationViewVISIBLEViewGONE = ((showMenusLocation) ? View.VISIBLE : View.GONE);
        if((dirtyFlags & 0x14L) != 0) {
            if(notShowMenusLocation) {
                    dirtyFlags |= 0x100L;
            }
            else {
                    dirtyFlags |= 0x80L;
            }
        }

        // read !showMenusLocation ? View.VISIBLE : View.GONE
        notShowMenusLocationViewVISIBLEViewGONE = ((notShowMenusLocation) ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            this.bottomLayout.setVisibility(showSearchBoxViewVISIBLEViewGONE);
        }
        // showMenusLocation true makes mboundView2 VISIBLE and mboundView1 GONE, and false does
        // the reverse, so exactly one of the two is shown.
        if ((dirtyFlags & 0x14L) != 0) {
            this.mboundView1.setVisibility(notShowMenusLocationViewVISIBLEViewGONE);
            this.mboundView2.setVisibility(showMenusLocationViewVISIBLEViewGONE);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never triggers a rebind.
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x2L: showSearchBox
        0x4L: showMenusLocation
        0x10L: invalidate all
    flag mapping end*/
}
