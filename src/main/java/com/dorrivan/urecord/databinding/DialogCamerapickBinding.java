/*
 * Binds the dialog_camerapick layout, a LinearLayout root containing a RecyclerView, an ImageView
 * and a TextView, each required. The root is exposed twice, through getRoot and through the vRoot
 * field, and both refer to the same object. Inflation creates the tree detached and optionally
 * adds it to parent, then bind resolves the children and builds the binding.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.urecord.R;

public final class DialogCamerapickBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView CameraList;

  @NonNull
  public final ImageView returnBu;

  @NonNull
  public final TextView title;

  /**
   * Same object as rootView. It is taken from the root itself rather than looked up among the
   * children, so it can never be missing.
   */
  @NonNull
  public final LinearLayout vRoot;

  private DialogCamerapickBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView CameraList, @NonNull ImageView returnBu, @NonNull TextView title,
      @NonNull LinearLayout vRoot) {
    this.rootView = rootView;
    this.CameraList = CameraList;
    this.returnBu = returnBu;
    this.title = title;
    this.vRoot = vRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCamerapickBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCamerapickBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_camerapick, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCamerapickBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.CameraList;
      RecyclerView CameraList = ViewBindings.findChildViewById(rootView, id);
      if (CameraList == null) {
        break missingId;
      }

      id = R.id.return_bu;
      ImageView returnBu = ViewBindings.findChildViewById(rootView, id);
      if (returnBu == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // This cast and the one in the next statement both require the layout root to be a
      // LinearLayout. Otherwise bind throws ClassCastException instead of the missing-view error.
      LinearLayout vRoot = (LinearLayout) rootView;

      return new DialogCamerapickBinding((LinearLayout) rootView, CameraList, returnBu, title,
          vRoot);
    }
    // Lookup order is CameraList, return_bu, title, and the message names the first of these not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
