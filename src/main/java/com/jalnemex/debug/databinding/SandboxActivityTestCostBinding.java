/*
 * Wraps an inflated layout and exposes five of its child views (a button, two text inputs, a list
 * and a text view) as typed final fields, so callers avoid their own lookups. Both inflate
 * overloads end in bind. bind looks up each required id in a fixed order and builds the object
 * only when all five are found. If one is absent it throws, naming the first absent id.
 */
package com.jalnemex.debug.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnemex.debug.R;

/**
 * The constructor is private, so instances come only from bind, and every field is non-null once
 * one is returned.
 */
public final class SandboxActivityTestCostBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnExecute;

  @NonNull
  public final EditText etDirectPayload;

  @NonNull
  public final EditText etExecuteCount;

  @NonNull
  public final ListView listTestResult;

  @NonNull
  public final TextView tvTestResult;

  private SandboxActivityTestCostBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnExecute, @NonNull EditText etDirectPayload,
      @NonNull EditText etExecuteCount, @NonNull ListView listTestResult,
      @NonNull TextView tvTestResult) {
    this.rootView = rootView;
    this.btnExecute = btnExecute;
    this.etDirectPayload = etDirectPayload;
    this.etExecuteCount = etExecuteCount;
    this.listTestResult = listTestResult;
    this.tvTestResult = tvTestResult;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SandboxActivityTestCostBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SandboxActivityTestCostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the parent only supplies layout params. The inflater then
    // returns the inflated root itself rather than the parent, which is what bind needs.
    View root = inflater.inflate(R.layout.sandbox_activity_test_cost, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SandboxActivityTestCostBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id keeps the last id tried, so after a break it names the absent view. For example, if
    // btn_execute is found but et_direct_payload is not, the message names et_direct_payload and
    // the remaining ids are never checked.
    missingId: {
      id = R.id.btn_execute;
      Button btnExecute = ViewBindings.findChildViewById(rootView, id);
      if (btnExecute == null) {
        break missingId;
      }

      id = R.id.et_direct_payload;
      EditText etDirectPayload = ViewBindings.findChildViewById(rootView, id);
      if (etDirectPayload == null) {
        break missingId;
      }

      id = R.id.et_execute_count;
      EditText etExecuteCount = ViewBindings.findChildViewById(rootView, id);
      if (etExecuteCount == null) {
        break missingId;
      }

      id = R.id.list_test_result;
      ListView listTestResult = ViewBindings.findChildViewById(rootView, id);
      if (listTestResult == null) {
        break missingId;
      }

      id = R.id.tv_test_result;
      TextView tvTestResult = ViewBindings.findChildViewById(rootView, id);
      if (tvTestResult == null) {
        break missingId;
      }

      // Throws ClassCastException unless the root view is a LinearLayout.
      return new SandboxActivityTestCostBinding((LinearLayout) rootView, btnExecute,
          etDirectPayload, etExecuteCount, listTestResult, tvTestResult);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
