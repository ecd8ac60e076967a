/*
 * Binds the dialog_saveorcloud layout, a CardView root with four required TextViews and one
 * optional LinearLayout. bind resolves the required views in a fixed order and throws an exception
 * naming the first missing one. The optional titleDia is looked up afterwards and stored even when
 * absent. Both inflate methods end in bind, so the same rules apply to freshly inflated and
 * existing views.
 */
package com.dorrivan.urecord.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.urecord.R;

public final class DialogSaveorcloudBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView buttonCancel;

  @NonNull
  public final TextView buttonCloud;

  @NonNull
  public final TextView buttonOk;

  @NonNull
  public final TextView message;

  /**
   * The only nullable field in this binding. It stays null when the layout has no titleDia view,
   * so callers must check it before use.
   */
  @Nullable
  public final LinearLayout titleDia;

  private DialogSaveorcloudBinding(@NonNull CardView rootView, @NonNull TextView buttonCancel,
      @NonNull TextView buttonCloud, @NonNull TextView buttonOk, @NonNull TextView message,
      @Nullable LinearLayout titleDia) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonCloud = buttonCloud;
    this.buttonOk = buttonOk;
    this.message = message;
    this.titleDia = titleDia;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSaveorcloudBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSaveorcloudBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_saveorcloud, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSaveorcloudBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.button_cancel;
      TextView buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_cloud;
      TextView buttonCloud = ViewBindings.findChildViewById(rootView, id);
      if (buttonCloud == null) {
        break missingId;
      }

      id = R.id.button_ok;
      TextView buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // Optional view: not present in every layout variant.
      LinearLayout titleDia = ViewBindings.findChildViewById(rootView, R.id.titleDia);

      return new DialogSaveorcloudBinding((CardView) rootView, buttonCancel, buttonCloud, buttonOk,
          message, titleDia);
    }
    // For example, with button_cloud absent the block exits right after that lookup and the
    // message names button_cloud. button_ok and message are never checked in that case.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
