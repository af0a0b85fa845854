/*
 * Binds a layout holding two buttons and four text views to typed fields on an object built by
 * bind. The inflate overloads inflate the layout and optionally attach it to a parent before
 * delegating to bind. bind checks each id in sequence and throws at the first one it cannot find.
 * getRoot returns the LinearLayout that was searched.
 */
package com.jalnemex.debug.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnemex.debug.R;

/**
 * Holds only views that bind has already found, so callers can use any field without a null check.
 */
public final class SandboxAlertDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button btnIgnore;

  @NonNull
  public final TextView tvErrorInfo;

  @NonNull
  public final TextView tvNotice;

  @NonNull
  public final TextView tvOnCall;

  @NonNull
  public final TextView tvTitle;

  private SandboxAlertDialogBinding(@NonNull LinearLayout rootView, @NonNull Button btnClose,
      @NonNull Button btnIgnore, @NonNull TextView tvErrorInfo, @NonNull TextView tvNotice,
      @NonNull TextView tvOnCall, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnIgnore = btnIgnore;
    this.tvErrorInfo = tvErrorInfo;
    this.tvNotice = tvNotice;
    this.tvOnCall = tvOnCall;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SandboxAlertDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, leaving the caller to place the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SandboxAlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout's own root, which
    // bind expects; the parent is used only for layout params here.
    View root = inflater.inflate(R.layout.sandbox_alert_dialog, parent, false);
    // parent must be non-null whenever attachToParent is true; otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SandboxAlertDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A break skips straight past the return to the throw below, with id still set to the lookup
    // that failed. If btn_close and btn_ignore exist but tv_errorInfo does not, the message names
    // tv_errorInfo.
    missingId: {
      id = R.id.btn_close;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_ignore;
      Button btnIgnore = ViewBindings.findChildViewById(rootView, id);
      if (btnIgnore == null) {
        break missingId;
      }

      id = R.id.tv_errorInfo;
      TextView tvErrorInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorInfo == null) {
        break missingId;
      }

      id = R.id.tv_notice;
      TextView tvNotice = ViewBindings.findChildViewById(rootView, id);
      if (tvNotice == null) {
        break missingId;
      }

      id = R.id.tv_on_call;
      TextView tvOnCall = ViewBindings.findChildViewById(rootView, id);
      if (tvOnCall == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // All six lookups succeeded; the cast fails with ClassCastException if the root is not a
      // LinearLayout.
      return new SandboxAlertDialogBinding((LinearLayout) rootView, btnClose, btnIgnore, tvErrorInfo,
          tvNotice, tvOnCall, tvTitle);
    }
    // Converts the failed int id to its resource name for a readable error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
