/*
 * Binds the dialog_share_result layout, a CardView root with an ImageView and two TextViews, all
 * required. The inflate methods inflate the layout detached, add it to parent when asked, and pass
 * the root to bind. bind resolves iv_qr, tv_code and tv_share_code_title in that order, then
 * returns the binding or throws on the first missing id.
 */
package com.dorrivan.urecord.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.urecord.R;

public final class DialogShareResultBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivQr;

  @NonNull
  public final TextView tvCode;

  @NonNull
  public final TextView tvShareCodeTitle;

  private DialogShareResultBinding(@NonNull CardView rootView, @NonNull ImageView ivQr,
      @NonNull TextView tvCode, @NonNull TextView tvShareCodeTitle) {
    this.rootView = rootView;
    this.ivQr = ivQr;
    this.tvCode = tvCode;
    this.tvShareCodeTitle = tvShareCodeTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShareResultBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root is returned detached and without container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShareResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_share_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShareResultBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.iv_qr;
      ImageView ivQr = ViewBindings.findChildViewById(rootView, id);
      if (ivQr == null) {
        break missingId;
      }

      id = R.id.tv_code;
      TextView tvCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCode == null) {
        break missingId;
      }

      id = R.id.tv_share_code_title;
      TextView tvShareCodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvShareCodeTitle == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed. The CardView cast requires the layout root
      // to be a CardView.
      return new DialogShareResultBinding((CardView) rootView, ivQr, tvCode, tvShareCodeTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException rather than a resource error, so callers that
    // catch missing views must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
