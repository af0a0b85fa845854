/*
 * Binds the sandbox_activity_test_case layout: four buttons, an edit text, a list view and two
 * text views under a LinearLayout root. inflate creates the tree and forwards it to bind. bind
 * resolves every child by id in order, returns the binding when all eight exist, and otherwise
 * throws naming the first id not found.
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
 * Holds eight non-null view references and the root. The private constructor means only bind
 * creates instances, after every view is confirmed.
 */
public final class SandboxActivityTestCaseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBatchTest;

  @NonNull
  public final Button btnClearCase;

  @NonNull
  public final Button btnClearTestResult;

  @NonNull
  public final Button btnPullCase;

  @NonNull
  public final EditText etTargetAppVersion;

  @NonNull
  public final ListView listTestCase;

  @NonNull
  public final TextView tvBaseInfo;

  @NonNull
  public final TextView tvReplayInfo;

  private SandboxActivityTestCaseBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnBatchTest, @NonNull Button btnClearCase,
      @NonNull Button btnClearTestResult, @NonNull Button btnPullCase,
      @NonNull EditText etTargetAppVersion, @NonNull ListView listTestCase,
      @NonNull TextView tvBaseInfo, @NonNull TextView tvReplayInfo) {
    this.rootView = rootView;
    this.btnBatchTest = btnBatchTest;
    this.btnClearCase = btnClearCase;
    this.btnClearTestResult = btnClearTestResult;
    this.btnPullCase = btnPullCase;
    this.etTargetAppVersion = etTargetAppVersion;
    this.listTestCase = listTestCase;
    this.tvBaseInfo = tvBaseInfo;
    this.tvReplayInfo = tvReplayInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout passed to bind, the container of the list and its controls.
    return rootView;
  }

  @NonNull
  public static SandboxActivityTestCaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, returning a root the caller must place into a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SandboxActivityTestCaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so the root is added at most once, by the addView below. That
    // call needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.sandbox_activity_test_case, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SandboxActivityTestCaseBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Eight searches run in field order and id is set before each one. If the four buttons are
    // present but et_target_app_version is missing, id stays at that entry and list_test_case and
    // the two text views are never searched.
    missingId: {
      id = R.id.btn_batch_test;
      Button btnBatchTest = ViewBindings.findChildViewById(rootView, id);
      if (btnBatchTest == null) {
        break missingId;
      }

      id = R.id.btn_clear_case;
      Button btnClearCase = ViewBindings.findChildViewById(rootView, id);
      if (btnClearCase == null) {
        break missingId;
      }

      id = R.id.btn_clear_test_result;
      Button btnClearTestResult = ViewBindings.findChildViewById(rootView, id);
      if (btnClearTestResult == null) {
        break missingId;
      }

      id = R.id.btn_pull_case;
      Button btnPullCase = ViewBindings.findChildViewById(rootView, id);
      if (btnPullCase == null) {
        break missingId;
      }

      id = R.id.et_target_app_version;
      EditText etTargetAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (etTargetAppVersion == null) {
        break missingId;
      }

      id = R.id.list_test_case;
      ListView listTestCase = ViewBindings.findChildViewById(rootView, id);
      if (listTestCase == null) {
        break missingId;
      }

      id = R.id.tv_base_info;
      TextView tvBaseInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvBaseInfo == null) {
        break missingId;
      }

      id = R.id.tv_replay_info;
      TextView tvReplayInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvReplayInfo == null) {
        break missingId;
      }

      // Runs only after all eight views are found. A root that is not a LinearLayout makes this
      // cast throw ClassCastException.
      return new SandboxActivityTestCaseBinding((LinearLayout) rootView, btnBatchTest, btnClearCase,
          btnClearTestResult, btnPullCase, etTargetAppVersion, listTestCase, tvBaseInfo,
          tvReplayInfo);
    }
    // Maps the recorded id to its resource name, so the exception text names the missing view, for
    // example package:id/list_test_case.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
