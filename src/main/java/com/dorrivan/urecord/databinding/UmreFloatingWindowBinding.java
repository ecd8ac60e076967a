/*
 * Holds references to the views of the umre_floating_window layout. The inflate methods build that
 * layout and pass its root to bind. bind finds seven children by id, takes the root itself as
 * vRoot and builds the instance, or throws an error naming the first id it could not find.
 */
package com.dorrivan.urecord.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.urecord.R;

public final class UmreFloatingWindowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView action;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView fenbei;

  @NonNull
  public final ImageView fullscreen;

  @NonNull
  public final ImageView setting;

  @NonNull
  public final ImageView stop;

  @NonNull
  public final TextView time;

  /**
   * Not found by id. bind stores the root cast to LinearLayout, so vRoot is the same object that
   * getRoot() returns.
   */
  @NonNull
  public final LinearLayout vRoot;

  private UmreFloatingWindowBinding(@NonNull LinearLayout rootView, @NonNull ImageView action,
      @NonNull ImageView close, @NonNull TextView fenbei, @NonNull ImageView fullscreen,
      @NonNull ImageView setting, @NonNull ImageView stop, @NonNull TextView time,
      @NonNull LinearLayout vRoot) {
    this.rootView = rootView;
    this.action = action;
    this.close = close;
    this.fenbei = fenbei;
    this.fullscreen = fullscreen;
    this.setting = setting;
    this.stop = stop;
    this.time = time;
    this.vRoot = vRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UmreFloatingWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UmreFloatingWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params. Attaching is a separate addView, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.umre_floating_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UmreFloatingWindowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each id is stored before its search, so leaving the block keeps the missing one. Example: if
    // fullscreen is absent, action, close and fenbei are found, id holds R.id.fullscreen, and
    // setting, stop and time are never searched.
    missingId: {
      id = R.id.action;
      ImageView action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.fenbei;
      TextView fenbei = ViewBindings.findChildViewById(rootView, id);
      if (fenbei == null) {
        break missingId;
      }

      id = R.id.fullscreen;
      ImageView fullscreen = ViewBindings.findChildViewById(rootView, id);
      if (fullscreen == null) {
        break missingId;
      }

      id = R.id.setting;
      ImageView setting = ViewBindings.findChildViewById(rootView, id);
      if (setting == null) {
        break missingId;
      }

      id = R.id.stop;
      ImageView stop = ViewBindings.findChildViewById(rootView, id);
      if (stop == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // The cast comes after all seven lookups. A root that is not a LinearLayout passes every id
      // check first and then fails with ClassCastException.
      LinearLayout vRoot = (LinearLayout) rootView;

      return new UmreFloatingWindowBinding((LinearLayout) rootView, action, close, fenbei,
          fullscreen, setting, stop, time, vRoot);
    }
    // getResourceName gives the full name of the missing id for the message. The layout must keep
    // all seven ids, or inflate and bind throw this unchecked exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
