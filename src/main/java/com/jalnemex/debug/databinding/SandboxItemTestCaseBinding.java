/*
 * Binds a layout whose RelativeLayout root holds four text views, giving each a typed field.
 * inflate creates the view and can attach it to a parent, then hands it to bind. bind checks the
 * four ids in a fixed order, and only when every one is present does it return the binding;
 * otherwise it reports the first missing id.
 */
package com.jalnemex.debug.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnemex.debug.R;

/**
 * Each field is a TextView found under the root by id, fixed at construction and never reassigned.
 */
public final class SandboxItemTestCaseBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tvChannel;

  @NonNull
  public final TextView tvDfid;

  @NonNull
  public final TextView tvExpectResult;

  @NonNull
  public final TextView tvRealResult;

  private SandboxItemTestCaseBinding(@NonNull RelativeLayout rootView, @NonNull TextView tvChannel,
      @NonNull TextView tvDfid, @NonNull TextView tvExpectResult, @NonNull TextView tvRealResult) {
    this.rootView = rootView;
    this.tvChannel = tvChannel;
    this.tvDfid = tvDfid;
    this.tvExpectResult = tvExpectResult;
    this.tvRealResult = tvRealResult;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SandboxItemTestCaseBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SandboxItemTestCaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so this call returns the inflated root rather than the parent;
    // attaching is left to the next step.
    View root = inflater.inflate(R.layout.sandbox_item_test_case, parent, false);
    // If attachToParent is true with a null parent, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SandboxItemTestCaseBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id always records the lookup in progress, so after a break the message can name it. If
    // tv_channel and tv_dfid are found but tv_expect_result is not, the exception names
    // tv_expect_result.
    missingId: {
      id = R.id.tv_channel;
      TextView tvChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvChannel == null) {
        break missingId;
      }

      id = R.id.tv_dfid;
      TextView tvDfid = ViewBindings.findChildViewById(rootView, id);
      if (tvDfid == null) {
        break missingId;
      }

      id = R.id.tv_expect_result;
      TextView tvExpectResult = ViewBindings.findChildViewById(rootView, id);
      if (tvExpectResult == null) {
        break missingId;
      }

      id = R.id.tv_real_result;
      TextView tvRealResult = ViewBindings.findChildViewById(rootView, id);
      if (tvRealResult == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or the cast throws ClassCastException.
      return new SandboxItemTestCaseBinding((RelativeLayout) rootView, tvChannel, tvDfid,
          tvExpectResult, tvRealResult);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
