/*
 * Wraps the color_picker_view layout, rooted in a ConstraintLayout, and exposes a
 * ColorPaletteView, an AppCompatTextView and a plain View as fields. Inflation and binding follow
 * one path. inflate creates the views without attaching them and optionally adds the root to
 * parent, then bind resolves the three children by id before building the binding with final
 * fields.
 */
package com.dorrivan.urecord.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.urecord.R;
import com.dorrivan.urecord.com.dorrivan.urecord.dialog.ColorPaletteView;

public final class ColorPickerViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ColorPaletteView colorPalette;

  @NonNull
  public final AppCompatTextView colorValue;

  /**
   * Typed only as View, so any widget class under view_color satisfies the lookup.
   */
  @NonNull
  public final View viewColor;

  private ColorPickerViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ColorPaletteView colorPalette, @NonNull AppCompatTextView colorValue,
      @NonNull View viewColor) {
    this.rootView = rootView;
    this.colorPalette = colorPalette;
    this.colorValue = colorValue;
    this.viewColor = viewColor;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorPickerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorPickerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.color_picker_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorPickerViewBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.color_palette;
      // The lookup result is assigned to the ColorPaletteView type, so a view of another class at
      // color_palette fails here with a ClassCastException rather than later at use.
      ColorPaletteView colorPalette = ViewBindings.findChildViewById(rootView, id);
      if (colorPalette == null) {
        break missingId;
      }

      id = R.id.color_value;
      AppCompatTextView colorValue = ViewBindings.findChildViewById(rootView, id);
      if (colorValue == null) {
        break missingId;
      }

      id = R.id.view_color;
      View viewColor = ViewBindings.findChildViewById(rootView, id);
      if (viewColor == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded, so every @NonNull field is set.
      return new ColorPickerViewBinding((ConstraintLayout) rootView, colorPalette, colorValue,
          viewColor);
    }
    // If color_palette is present but color_value is absent, id still holds R.id.color_value here,
    // so the message names color_value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
