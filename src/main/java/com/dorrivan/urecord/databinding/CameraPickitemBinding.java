/*
 * Gives typed access to the camera_pickitem layout, a LinearLayout root with a TextView and an
 * ImageView. Both inflate methods lead into bind, so a layout missing either view fails the same
 * way whichever entry point is used.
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

public final class CameraPickitemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView CameraId;

  @NonNull
  public final ImageView check;

  private CameraPickitemBinding(@NonNull LinearLayout rootView, @NonNull TextView CameraId,
      @NonNull ImageView check) {
    this.rootView = rootView;
    this.CameraId = CameraId;
    this.check = check;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraPickitemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no layout parameters from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraPickitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.camera_pickitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraPickitemBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first required view that is missing.
    int id;
    // Lookups run in field order, so when both views are absent the error names CameraId, the
    // first one checked. bind also casts the root to LinearLayout, which fails if the layout's
    // root is another type.
    missingId: {
      id = R.id.CameraId;
      TextView CameraId = ViewBindings.findChildViewById(rootView, id);
      if (CameraId == null) {
        break missingId;
      }

      id = R.id.check;
      ImageView check = ViewBindings.findChildViewById(rootView, id);
      if (check == null) {
        break missingId;
      }

      return new CameraPickitemBinding((LinearLayout) rootView, CameraId, check);
    }
    // getResourceName turns the int id into a readable name of the form package:id/check for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
