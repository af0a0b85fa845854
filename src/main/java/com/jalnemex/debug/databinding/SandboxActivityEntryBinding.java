/*
 * Binds the sandbox_activity_entry layout: a root LinearLayout, three buttons and one text view.
 * inflate builds the view tree and passes it to bind. bind finds each child by id and either
 * constructs the binding or throws, naming the first id it could not find.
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
 * All references are non-null and fixed once constructed. Instances come only from bind, because
 * the constructor is private.
 */
public final class SandboxActivityEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnMock;

  @NonNull
  public final Button btnRecordReplay;

  @NonNull
  public final Button btnTestCost;

  @NonNull
  public final TextView tvSdkInfo;

  private SandboxActivityEntryBinding(@NonNull LinearLayout rootView, @NonNull Button btnMock,
      @NonNull Button btnRecordReplay, @NonNull Button btnTestCost, @NonNull TextView tvSdkInfo) {
    this.rootView = rootView;
    this.btnMock = btnMock;
    this.btnRecordReplay = btnRecordReplay;
    this.btnTestCost = btnTestCost;
    this.tvSdkInfo = tvSdkInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout that bind received, which is the top of the bound tree.
    return rootView;
  }

  @NonNull
  public static SandboxActivityEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root's own layout params from the XML are not applied until some
    // container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SandboxActivityEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot set to false even when attaching, so parent only supplies layout
    // params and addView is done explicitly. parent must be non-null whenever attachToParent is
    // true, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.sandbox_activity_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SandboxActivityEntryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in a fixed order and id always holds the last id tried. If btn_mock exists but
    // btn_record_replay does not, the break leaves id at R.id.btn_record_replay.
    missingId: {
      id = R.id.btn_mock;
      Button btnMock = ViewBindings.findChildViewById(rootView, id);
      if (btnMock == null) {
        break missingId;
      }

      id = R.id.btn_record_replay;
      Button btnRecordReplay = ViewBindings.findChildViewById(rootView, id);
      if (btnRecordReplay == null) {
        break missingId;
      }

      id = R.id.btn_test_cost;
      Button btnTestCost = ViewBindings.findChildViewById(rootView, id);
      if (btnTestCost == null) {
        break missingId;
      }

      id = R.id.tv_sdkInfo;
      TextView tvSdkInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvSdkInfo == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout, or this cast throws ClassCastException.
      return new SandboxActivityEntryBinding((LinearLayout) rootView, btnMock, btnRecordReplay,
          btnTestCost, tvSdkInfo);
    }
    // Converts the failing id into a name of the form package:id/entry, so the exception message
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
