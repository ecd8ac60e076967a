/*
 * Binds the dialog_share_pre layout, a CardView root with nine required children: a share
 * TextView, a close view, two RadioButtons, a RadioGroup and four TextViews. Creating a binding
 * always goes through bind. bind looks each child up by id in declaration order, stops at the
 * first one not found and throws with its resource name. Fields are final and set once in the
 * private constructor, so a binding reflects the view tree at bind time.
 */
package com.dorrivan.urecord.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.urecord.R;

public final class DialogSharePreBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView btShare;

  /**
   * Typed as plain View, so the close id may sit on any widget class.
   */
  @NonNull
  public final View close;

  /**
   * rb3 and rb7 are looked up on their own by rb_3 and rb_7. The binding does not check that they
   * belong to rgShareTime.
   */
  @NonNull
  public final RadioButton rb3;

  @NonNull
  public final RadioButton rb7;

  @NonNull
  public final RadioGroup rgShareTime;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvFileSize;

  @NonNull
  public final TextView tvLimit;

  @NonNull
  public final TextView tvShareTitle;

  private DialogSharePreBinding(@NonNull CardView rootView, @NonNull TextView btShare,
      @NonNull View close, @NonNull RadioButton rb3, @NonNull RadioButton rb7,
      @NonNull RadioGroup rgShareTime, @NonNull TextView tvFileName, @NonNull TextView tvFileSize,
      @NonNull TextView tvLimit, @NonNull TextView tvShareTitle) {
    this.rootView = rootView;
    this.btShare = btShare;
    this.close = close;
    this.rb3 = rb3;
    this.rb7 = rb7;
    this.rgShareTime = rgShareTime;
    this.tvFileName = tvFileName;
    this.tvFileSize = tvFileSize;
    this.tvLimit = tvLimit;
    this.tvShareTitle = tvShareTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSharePreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSharePreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that root is the layout's own CardView. Attaching through
    // inflate would return parent instead, and the cast in bind would break.
    View root = inflater.inflate(R.layout.dialog_share_pre, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSharePreBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first required view that is missing.
    int id;
    // Nine lookups share one id variable, and whichever lookup set it last before a break decides
    // the reported name. For example, with tv_file_size missing the message names tv_file_size,
    // and the last two views are not searched.
    missingId: {
      id = R.id.bt_share;
      TextView btShare = ViewBindings.findChildViewById(rootView, id);
      if (btShare == null) {
        break missingId;
      }

      id = R.id.close;
      View close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.rb_3;
      RadioButton rb3 = ViewBindings.findChildViewById(rootView, id);
      if (rb3 == null) {
        break missingId;
      }

      id = R.id.rb_7;
      RadioButton rb7 = ViewBindings.findChildViewById(rootView, id);
      if (rb7 == null) {
        break missingId;
      }

      id = R.id.rg_share_time;
      RadioGroup rgShareTime = ViewBindings.findChildViewById(rootView, id);
      if (rgShareTime == null) {
        break missingId;
      }

      id = R.id.tv_file_name;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tv_file_size;
      TextView tvFileSize = ViewBindings.findChildViewById(rootView, id);
      if (tvFileSize == null) {
        break missingId;
      }

      id = R.id.tv_limit;
      TextView tvLimit = ViewBindings.findChildViewById(rootView, id);
      if (tvLimit == null) {
        break missingId;
      }

      id = R.id.tv_share_title;
      TextView tvShareTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvShareTitle == null) {
        break missingId;
      }

      // All nine references are non-null at this point.
      return new DialogSharePreBinding((CardView) rootView, btShare, close, rb3, rb7, rgShareTime,
          tvFileName, tvFileSize, tvLimit, tvShareTitle);
    }
    // getResourceName converts the int id to a full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
