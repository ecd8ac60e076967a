/*
 * Binds the dialog_camera_item layout, exposing a SurfaceView and a TextureView found under its
 * root. Unlike the layouts bound with a concrete root class, this root is kept as a plain View
 * with no cast, so bind accepts whatever view class the layout's root is. Both inflate methods end
 * in bind, which checks the two children in order and throws on the first one missing.
 */
package com.dorrivan.urecord.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.urecord.R;

public final class DialogCameraItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final SurfaceView cameraSurface2View;

  @NonNull
  public final TextureView topview;

  private DialogCameraItemBinding(@NonNull View rootView,
      @NonNull SurfaceView cameraSurface2View, @NonNull TextureView topview) {
    this.rootView = rootView;
    this.cameraSurface2View = cameraSurface2View;
    this.topview = topview;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCameraItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCameraItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_camera_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCameraItemBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.camera_surface2_view;
      // The SurfaceView is checked first, so if both ids are absent the exception names
      // camera_surface2_view.
      SurfaceView cameraSurface2View = ViewBindings.findChildViewById(rootView, id);
      if (cameraSurface2View == null) {
        break missingId;
      }

      id = R.id.topview;
      TextureView topview = ViewBindings.findChildViewById(rootView, id);
      if (topview == null) {
        break missingId;
      }

      // rootView is passed as is, and getRoot returns this same View.
      return new DialogCameraItemBinding(rootView, cameraSurface2View, topview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
