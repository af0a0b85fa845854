/*
 * Binds the sandbox_activity_mock layout: a LinearLayout root with three buttons. inflate produces
 * the tree and forwards it to bind. bind locates the buttons by id, one after another, and either
 * builds the binding or throws with the name of the first button not found.
 */
package com.jalnemex.debug.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnemex.debug.R;

/**
 * Keeps three non-null Button references plus the root. Only bind calls the private constructor,
 * so a partly filled instance cannot exist.
 */
public final class SandboxActivityMockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnMockApp2app;

  @NonNull
  public final Button btnMockNetwork;

  @NonNull
  public final Button btnMockSystemApi;

  private SandboxActivityMockBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnMockApp2app, @NonNull Button btnMockNetwork,
      @NonNull Button btnMockSystemApi) {
    this.rootView = rootView;
    this.btnMockApp2app = btnMockApp2app;
    this.btnMockNetwork = btnMockNetwork;
    this.btnMockSystemApi = btnMockSystemApi;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout received by bind, the container for all three buttons.
    return rootView;
  }

  @NonNull
  public static SandboxActivityMockBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent, giving an unattached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SandboxActivityMockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater does not add the view. The explicit addView below does
    // that, and it requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.sandbox_activity_mock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SandboxActivityMockBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each button is searched for in turn and id records the one being tried. If btn_mock_network
    // is missing, id stays at R.id.btn_mock_network and btn_mock_system_api is never searched.
    missingId: {
      id = R.id.btn_mock_app2app;
      Button btnMockApp2app = ViewBindings.findChildViewById(rootView, id);
      if (btnMockApp2app == null) {
        break missingId;
      }

      id = R.id.btn_mock_network;
      Button btnMockNetwork = ViewBindings.findChildViewById(rootView, id);
      if (btnMockNetwork == null) {
        break missingId;
      }

      id = R.id.btn_mock_system_api;
      Button btnMockSystemApi = ViewBindings.findChildViewById(rootView, id);
      if (btnMockSystemApi == null) {
        break missingId;
      }

      // Succeeds only when all three buttons exist and the root is a LinearLayout. Any other root
      // type throws ClassCastException.
      return new SandboxActivityMockBinding((LinearLayout) rootView, btnMockApp2app,
          btnMockNetwork, btnMockSystemApi);
    }
    // Turns the recorded id into its resource name, which is used in the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
