/*
 * Binds the camera_item_select layout, a LinearLayout root holding a TextView and an ImageView, to
 * typed fields. Callers either inflate the layout through one of the two inflate methods or pass
 * an already inflated view to bind. Both paths end in bind, which looks up each required child by
 * id and then either returns a binding holding all of them or throws.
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

public final class CameraItemSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView CameraIdName;

  @NonNull
  public final ImageView CameraSelect;

  private CameraItemSelectBinding(@NonNull LinearLayout rootView, @NonNull TextView CameraIdName,
      @NonNull ImageView CameraSelect) {
    this.rootView = rootView;
    this.CameraIdName = CameraIdName;
    this.CameraSelect = CameraSelect;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraItemSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraItemSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets parent supply layout parameters without adding the
    // view, and the view is added separately below. This way bind always receives the layout's own
    // root rather than the parent. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.camera_item_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraItemSelectBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.CameraIdName;
      TextView CameraIdName = ViewBindings.findChildViewById(rootView, id);
      if (CameraIdName == null) {
        break missingId;
      }

      id = R.id.CameraSelect;
      ImageView CameraSelect = ViewBindings.findChildViewById(rootView, id);
      if (CameraSelect == null) {
        break missingId;
      }

      return new CameraItemSelectBinding((LinearLayout) rootView, CameraIdName, CameraSelect);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
