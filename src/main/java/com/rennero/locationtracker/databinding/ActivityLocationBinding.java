/*
 * Typed view holder for the activity_location layout. The constructor receives every id-bearing
 * view from a subclass and stores each one in a final field. Four protected @Bindable booleans
 * hold the visibility state that the subclass's abstract setters update and the getters read back.
 * The static inflate and bind helpers all pass R.layout.activity_location to ViewDataBinding and
 * cast the result to this type; the shorter overloads fill in DataBindingUtil's default component.
 */
package com.rennero.locationtracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.rennero.locationtracker.R;

public abstract class ActivityLocationBinding extends ViewDataBinding {
  /**
   * Each view field is assigned once in the constructor from the subclass's cast of the mapped
   * views, so a type mismatch fails during construction.
   */
  @NonNull
  public final Switch autoStartSwitch;

  @NonNull
  public final RelativeLayout backGroundOnline;

  @NonNull
  public final Switch batterySwitchBox;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final Button btnStart;

  @NonNull
  public final Button btnStop;

  @NonNull
  public final ImageView dropIcon;

  @NonNull
  public final Switch gpsSwitch;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final ImageView imageIcon;

  @NonNull
  public final Button insertBillData;

  @NonNull
  public final RelativeLayout layoutRoot;

  @NonNull
  public final Switch locationSwitchBox;

  @NonNull
  public final ImageView onbackPressedIcon;

  @NonNull
  public final AppCompatTextView onbackPressedText;

  @NonNull
  public final TextView textOne;

  @NonNull
  public final RelativeLayout topLayoutForPermission;

  @NonNull
  public final TextView txtStartDateTime;

  @NonNull
  public final TextView txtTravelledDuration;

  @NonNull
  public final TextView txtTravelledKm;

  @NonNull
  public final TextView txtUserName;

  @NonNull
  public final TextView txtdataCount;

  @NonNull
  public final RelativeLayout withoutSearch;

  /**
   * Backing state for the four bindable flags; they default to false and change only through the
   * abstract setters, which decide whether any view is refreshed.
   */
  @Bindable
  protected boolean mShowLocationtracking;

  @Bindable
  protected boolean mShowMenusLocation;

  @Bindable
  protected boolean mShowSearchBox;

  @Bindable
  protected boolean mShowStartSession;

  /**
   * _localFieldCount and the root view are handed unchanged to ViewDataBinding; the remaining
   * parameters fill the view fields in declaration order.
   */
  protected ActivityLocationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Switch autoStartSwitch, RelativeLayout backGroundOnline, Switch batterySwitchBox,
      LinearLayout bottomLayout, Button btnStart, Button btnStop, ImageView dropIcon,
      Switch gpsSwitch, ImageView iconImage, ImageView imageIcon, Button insertBillData,
      RelativeLayout layoutRoot, Switch locationSwitchBox, ImageView onbackPressedIcon,
      AppCompatTextView onbackPressedText, TextView textOne, RelativeLayout topLayoutForPermission,
      TextView txtStartDateTime, TextView txtTravelledDuration, TextView txtTravelledKm,
      TextView txtUserName, TextView txtdataCount, RelativeLayout withoutSearch) {
    super(_bindingComponent, _root, _localFieldCount);
    this.autoStartSwitch = autoStartSwitch;
    this.backGroundOnline = backGroundOnline;
    this.batterySwitchBox = batterySwitchBox;
    this.bottomLayout = bottomLayout;
    this.btnStart = btnStart;
    this.btnStop = btnStop;
    this.dropIcon = dropIcon;
    this.gpsSwitch = gpsSwitch;
    this.iconImage = iconImage;
    this.imageIcon = imageIcon;
    this.insertBillData = insertBillData;
    this.layoutRoot = layoutRoot;
    this.locationSwitchBox = locationSwitchBox;
    this.onbackPressedIcon = onbackPressedIcon;
    this.onbackPressedText = onbackPressedText;
    this.textOne = textOne;
    this.topLayoutForPermission = topLayoutForPermission;
    this.txtStartDateTime = txtStartDateTime;
    this.txtTravelledDuration = txtTravelledDuration;
    this.txtTravelledKm = txtTravelledKm;
    this.txtUserName = txtUserName;
    this.txtdataCount = txtdataCount;
    this.withoutSearch = withoutSearch;
  }

  public abstract void setShowLocationtracking(boolean showLocationtracking);

  /**
   * Each getter returns its stored field directly, with no rebinding or notification.
   */
  public boolean getShowLocationtracking() {
    return mShowLocationtracking;
  }

  public abstract void setShowStartSession(boolean showStartSession);

  public boolean getShowStartSession() {
    return mShowStartSession;
  }

  public abstract void setShowSearchBox(boolean showSearchBox);

  public boolean getShowSearchBox() {
    return mShowSearchBox;
  }

  public abstract void setShowMenusLocation(boolean showMenusLocation);

  public boolean getShowMenusLocation() {
    return mShowMenusLocation;
  }

  @NonNull
  public static ActivityLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root may be null, in which case the view is inflated without a parent; it is attached to
    // root only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The component is typed Object and passed through untouched; R.layout.activity_location tells
    // the runtime which binding to build.
    return ViewDataBinding.<ActivityLocationBinding>inflateInternal(inflater, R.layout.activity_location, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the three-argument form with a null parent and attachToRoot false, so the caller
    // must add the returned root to a view hierarchy.
    return ViewDataBinding.<ActivityLocationBinding>inflateInternal(inflater, R.layout.activity_location, null, false, component);
  }

  public static ActivityLocationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLocationBinding bind(@NonNull View view, @Nullable Object component) {
    // The view's tag must be "layout/activity_location_0", the tag DataBinderMapperImpl checks, or
    // that mapper throws IllegalArgumentException; a view with no tag raises RuntimeException.
    return (ActivityLocationBinding)bind(component, view, R.layout.activity_location);
  }
}
