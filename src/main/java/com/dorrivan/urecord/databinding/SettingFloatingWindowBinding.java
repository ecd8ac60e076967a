/*
 * Holds direct references to the views of the setting_floating_window layout, so callers can reach
 * them without doing their own id lookups. A caller gets an instance in one of two ways: from an
 * inflate method, which builds that layout and passes its root to bind, or by calling bind on a
 * root it already holds. bind looks up every required child by id and stops at the first one that
 * is absent, throwing an error that names it. If all are present, it hands every view to the
 * private constructor in one call. Once built, an instance keeps no other state, does no further
 * lookups and only exposes final fields and the root.
 */
package com.dorrivan.urecord.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.urecord.R;

/**
 * Every public view field is final and set once by the private constructor. bind is the only
 * caller of that constructor, so each field holds a view that was actually found under the root.
 */
public final class SettingFloatingWindowBinding implements ViewBinding {
  /**
   * The root that bind received, cast to LinearLayout and returned by getRoot. vRoot refers to
   * this same object.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The views from CameraList through TeacherCameraText are each found by their own id under the
   * root. bind checks them first, in the same order as these fields.
   */
  @NonNull
  public final RecyclerView CameraList;

  @NonNull
  public final LinearLayout CameraListLayout;

  @NonNull
  public final TextView CameraStuedent;

  @NonNull
  public final TextView CameraTeacher;

  @NonNull
  public final TextView CameraTitle;

  @NonNull
  public final ImageView StudentCameraPick;

  @NonNull
  public final ImageView StudentCameraSwitch;

  @NonNull
  public final TextView StudentCameraText;

  @NonNull
  public final ImageView TeacherCameraPick;

  @NonNull
  public final ImageView TeacherCameraSwitch;

  @NonNull
  public final TextView TeacherCameraText;

  /**
   * audio_source_group and the four radio_* buttons are separate lookups. bind does not check
   * whether the buttons sit inside this group, only that each id exists somewhere under the root.
   */
  @NonNull
  public final RadioGroup audioSourceGroup;

  @NonNull
  public final TextView audioSourceTitle;

  @NonNull
  public final ImageView cameraAllOpen;

  @NonNull
  public final LinearLayout pickStudentCamera;

  @NonNull
  public final LinearLayout pickTeacherCamera;

  @NonNull
  public final RadioButton radioMic;

  @NonNull
  public final RadioButton radioMicAndsystem;

  @NonNull
  public final RadioButton radioMute;

  @NonNull
  public final RadioButton radioSystem;

  @NonNull
  public final ImageView returnBu;

  @NonNull
  public final TextView title;

  /**
   * Not looked up by id. bind casts the root itself to LinearLayout and stores it here, so vRoot
   * and getRoot() give the same view.
   */
  @NonNull
  public final LinearLayout vRoot;

  /**
   * The video_rate_* and video_resolution_* buttons, groups and titles are the last lookups bind
   * makes. A missing one is only reported once every earlier id has been found.
   */
  @NonNull
  public final RadioButton videoRate12m;

  @NonNull
  public final RadioButton videoRate4m;

  @NonNull
  public final RadioButton videoRate8m;

  @NonNull
  public final RadioGroup videoRateGroup;

  @NonNull
  public final TextView videoRateTitle;

  @NonNull
  public final RadioButton videoResolution1280;

  @NonNull
  public final RadioButton videoResolution1920;

  @NonNull
  public final RadioButton videoResolution3840;

  @NonNull
  public final RadioGroup videoResolutionGroup;

  @NonNull
  public final TextView videoResolutionTitle;

  /**
   * Stores the root and each child in field order, unchanged. Because it is private, it is reached
   * only through bind, which has already rejected any null lookup result.
   */
  private SettingFloatingWindowBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView CameraList, @NonNull LinearLayout CameraListLayout,
      @NonNull TextView CameraStuedent, @NonNull TextView CameraTeacher,
      @NonNull TextView CameraTitle, @NonNull ImageView StudentCameraPick,
      @NonNull ImageView StudentCameraSwitch, @NonNull TextView StudentCameraText,
      @NonNull ImageView TeacherCameraPick, @NonNull ImageView TeacherCameraSwitch,
      @NonNull TextView TeacherCameraText, @NonNull RadioGroup audioSourceGroup,
      @NonNull TextView audioSourceTitle, @NonNull ImageView cameraAllOpen,
      @NonNull LinearLayout pickStudentCamera, @NonNull LinearLayout pickTeacherCamera,
      @NonNull RadioButton radioMic, @NonNull RadioButton radioMicAndsystem,
      @NonNull RadioButton radioMute, @NonNull RadioButton radioSystem,
      @NonNull ImageView returnBu, @NonNull TextView title, @NonNull LinearLayout vRoot,
      @NonNull RadioButton videoRate12m, @NonNull RadioButton videoRate4m,
      @NonNull RadioButton videoRate8m, @NonNull RadioGroup videoRateGroup,
      @NonNull TextView videoRateTitle, @NonNull RadioButton videoResolution1280,
      @NonNull RadioButton videoResolution1920, @NonNull RadioButton videoResolution3840,
      @NonNull RadioGroup videoResolutionGroup, @NonNull TextView videoResolutionTitle) {
    this.rootView = rootView;
    this.CameraList = CameraList;
    this.CameraListLayout = CameraListLayout;
    this.CameraStuedent = CameraStuedent;
    this.CameraTeacher = CameraTeacher;
    this.CameraTitle = CameraTitle;
    this.StudentCameraPick = StudentCameraPick;
    this.StudentCameraSwitch = StudentCameraSwitch;
    this.StudentCameraText = StudentCameraText;
    this.TeacherCameraPick = TeacherCameraPick;
    this.TeacherCameraSwitch = TeacherCameraSwitch;
    this.TeacherCameraText = TeacherCameraText;
    this.audioSourceGroup = audioSourceGroup;
    this.audioSourceTitle = audioSourceTitle;
    this.cameraAllOpen = cameraAllOpen;
    this.pickStudentCamera = pickStudentCamera;
    this.pickTeacherCamera = pickTeacherCamera;
    this.radioMic = radioMic;
    this.radioMicAndsystem = radioMicAndsystem;
    this.radioMute = radioMute;
    this.radioSystem = radioSystem;
    this.returnBu = returnBu;
    this.title = title;
    this.vRoot = vRoot;
    this.videoRate12m = videoRate12m;
    this.videoRate4m = videoRate4m;
    this.videoRate8m = videoRate8m;
    this.videoRateGroup = videoRateGroup;
    this.videoRateTitle = videoRateTitle;
    this.videoResolution1280 = videoResolution1280;
    this.videoResolution1920 = videoResolution1920;
    this.videoResolution3840 = videoResolution3840;
    this.videoResolutionGroup = videoResolutionGroup;
    this.videoResolutionTitle = videoResolutionTitle;
  }

  /**
   * Returns the top view of the layout, which is what a caller adds to a window or a parent. It is
   * the same object as vRoot.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root gets no layout params from a container.
   * The caller must place getRoot() somewhere itself.
   */
  @NonNull
  public static SettingFloatingWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, when given, is passed to the inflater only so the root's layout params are built
   * for it. Attaching happens separately through addView, so attachToParent true needs a non-null
   * parent. In every case the result goes through bind, which throws if the layout lacks a
   * required view.
   */
  @NonNull
  public static SettingFloatingWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.setting_floating_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose tree holds these ids, not only one from inflate. The root must be a
   * LinearLayout, or the cast further down fails with ClassCastException.
   */
  @NonNull
  public static SettingFloatingWindowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step stores its id in id before searching, so a break leaves id naming the view that
    // was not found. A complete pass returns from inside the block and never reaches the throw
    // below.
    missingId: {
      id = R.id.CameraList;
      // findChildViewById searches the views below rootView. A view that matches the id only at
      // the root itself is not found here.
      RecyclerView CameraList = ViewBindings.findChildViewById(rootView, id);
      if (CameraList == null) {
        break missingId;
      }

      id = R.id.CameraListLayout;
      LinearLayout CameraListLayout = ViewBindings.findChildViewById(rootView, id);
      if (CameraListLayout == null) {
        break missingId;
      }

      id = R.id.CameraStuedent;
      TextView CameraStuedent = ViewBindings.findChildViewById(rootView, id);
      if (CameraStuedent == null) {
        break missingId;
      }

      id = R.id.CameraTeacher;
      TextView CameraTeacher = ViewBindings.findChildViewById(rootView, id);
      if (CameraTeacher == null) {
        break missingId;
      }

      id = R.id.CameraTitle;
      TextView CameraTitle = ViewBindings.findChildViewById(rootView, id);
      if (CameraTitle == null) {
        break missingId;
      }

      id = R.id.StudentCameraPick;
      ImageView StudentCameraPick = ViewBindings.findChildViewById(rootView, id);
      if (StudentCameraPick == null) {
        break missingId;
      }

      id = R.id.StudentCameraSwitch;
      ImageView StudentCameraSwitch = ViewBindings.findChildViewById(rootView, id);
      if (StudentCameraSwitch == null) {
        break missingId;
      }

      id = R.id.StudentCameraText;
      TextView StudentCameraText = ViewBindings.findChildViewById(rootView, id);
      if (StudentCameraText == null) {
        break missingId;
      }

      id = R.id.TeacherCameraPick;
      ImageView TeacherCameraPick = ViewBindings.findChildViewById(rootView, id);
      if (TeacherCameraPick == null) {
        break missingId;
      }

      id = R.id.TeacherCameraSwitch;
      ImageView TeacherCameraSwitch = ViewBindings.findChildViewById(rootView, id);
      if (TeacherCameraSwitch == null) {
        break missingId;
      }

      id = R.id.TeacherCameraText;
      TextView TeacherCameraText = ViewBindings.findChildViewById(rootView, id);
      if (TeacherCameraText == null) {
        break missingId;
      }

      id = R.id.audio_source_group;
      RadioGroup audioSourceGroup = ViewBindings.findChildViewById(rootView, id);
      if (audioSourceGroup == null) {
        break missingId;
      }

      id = R.id.audio_source_title;
      TextView audioSourceTitle = ViewBindings.findChildViewById(rootView, id);
      if (audioSourceTitle == null) {
        break missingId;
      }

      id = R.id.cameraAllOpen;
      ImageView cameraAllOpen = ViewBindings.findChildViewById(rootView, id);
      if (cameraAllOpen == null) {
        break missingId;
      }

      id = R.id.pickStudentCamera;
      LinearLayout pickStudentCamera = ViewBindings.findChildViewById(rootView, id);
      if (pickStudentCamera == null) {
        break missingId;
      }

      id = R.id.pickTeacherCamera;
      LinearLayout pickTeacherCamera = ViewBindings.findChildViewById(rootView, id);
      if (pickTeacherCamera == null) {
        break missingId;
      }

      id = R.id.radio_mic;
      RadioButton radioMic = ViewBindings.findChildViewById(rootView, id);
      if (radioMic == null) {
        break missingId;
      }

      id = R.id.radio_micAndsystem;
      RadioButton radioMicAndsystem = ViewBindings.findChildViewById(rootView, id);
      if (radioMicAndsystem == null) {
        break missingId;
      }

      // Example: if radio_mute is absent, the checks before it pass and id is left at
      // R.id.radio_mute. The block ends here, and radio_system and every later id are never looked
      // up.
      id = R.id.radio_mute;
      RadioButton radioMute = ViewBindings.findChildViewById(rootView, id);
      if (radioMute == null) {
        break missingId;
      }

      id = R.id.radio_system;
      RadioButton radioSystem = ViewBindings.findChildViewById(rootView, id);
      if (radioSystem == null) {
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

      // The cast comes after title is found. A root that is not a LinearLayout therefore throws
      // ClassCastException here, not the missing-view error, and only when all earlier ids were
      // found.
      LinearLayout vRoot = (LinearLayout) rootView;

      id = R.id.video_rate_12m;
      RadioButton videoRate12m = ViewBindings.findChildViewById(rootView, id);
      if (videoRate12m == null) {
        break missingId;
      }

      id = R.id.video_rate_4m;
      RadioButton videoRate4m = ViewBindings.findChildViewById(rootView, id);
      if (videoRate4m == null) {
        break missingId;
      }

      id = R.id.video_rate_8m;
      RadioButton videoRate8m = ViewBindings.findChildViewById(rootView, id);
      if (videoRate8m == null) {
        break missingId;
      }

      id = R.id.video_rate_group;
      RadioGroup videoRateGroup = ViewBindings.findChildViewById(rootView, id);
      if (videoRateGroup == null) {
        break missingId;
      }

      id = R.id.video_rate_title;
      TextView videoRateTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoRateTitle == null) {
        break missingId;
      }

      id = R.id.video_resolution_1280;
      RadioButton videoResolution1280 = ViewBindings.findChildViewById(rootView, id);
      if (videoResolution1280 == null) {
        break missingId;
      }

      id = R.id.video_resolution_1920;
      RadioButton videoResolution1920 = ViewBindings.findChildViewById(rootView, id);
      if (videoResolution1920 == null) {
        break missingId;
      }

      id = R.id.video_resolution_3840;
      RadioButton videoResolution3840 = ViewBindings.findChildViewById(rootView, id);
      if (videoResolution3840 == null) {
        break missingId;
      }

      id = R.id.video_resolution_group;
      RadioGroup videoResolutionGroup = ViewBindings.findChildViewById(rootView, id);
      if (videoResolutionGroup == null) {
        break missingId;
      }

      id = R.id.video_resolution_title;
      TextView videoResolutionTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoResolutionTitle == null) {
        break missingId;
      }

      // Reached only when every lookup above found its view. The root is cast again for rootView,
      // giving the same object that was stored in vRoot.
      return new SettingFloatingWindowBinding((LinearLayout) rootView, CameraList, CameraListLayout,
          CameraStuedent, CameraTeacher, CameraTitle, StudentCameraPick, StudentCameraSwitch,
          StudentCameraText, TeacherCameraPick, TeacherCameraSwitch, TeacherCameraText,
          audioSourceGroup, audioSourceTitle, cameraAllOpen, pickStudentCamera, pickTeacherCamera,
          radioMic, radioMicAndsystem, radioMute, radioSystem, returnBu, title, vRoot,
          videoRate12m, videoRate4m, videoRate8m, videoRateGroup, videoRateTitle,
          videoResolution1280, videoResolution1920, videoResolution3840, videoResolutionGroup,
          videoResolutionTitle);
    }
    // getResourceName turns the numeric id into a full name of the form package:id/entry, so the
    // message names the view instead of giving a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // This is an unchecked exception, so callers of inflate or bind get no compile-time warning.
    // The layout must keep every id that bind looks up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
