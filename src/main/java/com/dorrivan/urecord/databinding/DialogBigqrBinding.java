/*
 * Binds the dialog_bigqr layout, a FrameLayout whose single required child is the bigqr ImageView.
 * The inflate methods create the view tree and pass its root to bind, which either wraps the root
 * and the image or throws an exception naming the missing id.
 */
package com.dorrivan.urecord.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.urecord.R;

public final class DialogBigqrBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView bigqr;

  private DialogBigqrBinding(@NonNull FrameLayout rootView, @NonNull ImageView bigqr) {
    this.rootView = rootView;
    this.bigqr = bigqr;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBigqrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBigqrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here only supplies layout parameters. The view is added below when
    // attachToParent is set, and that case needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_bigqr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBigqrBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.bigqr;
      ImageView bigqr = ViewBindings.findChildViewById(rootView, id);
      if (bigqr == null) {
        break missingId;
      }

      // Casting to FrameLayout requires the layout root to be a FrameLayout.
      return new DialogBigqrBinding((FrameLayout) rootView, bigqr);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
