/*
 * Binds the sandbox_activity_illegal_dfid_detail layout: a root ScrollView holding four text
 * views. inflate creates the tree and hands it to bind. bind resolves each text view by id, in
 * order, and either returns a filled binding or throws naming the first id it could not resolve.
 */
package com.jalnemex.debug.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnemex.debug.R;

/**
 * Exposes four non-null TextView fields. The private constructor means bind is the only way to
 * obtain an instance.
 */
public final class SandboxActivityIllegalDfidDetailBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView tvErrorInfo;

  @NonNull
  public final TextView tvNotice;

  @NonNull
  public final TextView tvOnCall;

  @NonNull
  public final TextView tvStack;

  private SandboxActivityIllegalDfidDetailBinding(@NonNull ScrollView rootView,
      @NonNull TextView tvErrorInfo, @NonNull TextView tvNotice, @NonNull TextView tvOnCall,
      @NonNull TextView tvStack) {
    this.rootView = rootView;
    this.tvErrorInfo = tvErrorInfo;
    this.tvNotice = tvNotice;
    this.tvOnCall = tvOnCall;
    this.tvStack = tvStack;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Gives back the ScrollView passed to bind, so callers handle the whole scrollable tree
    // through it.
    return rootView;
  }

  @NonNull
  public static SandboxActivityIllegalDfidDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the tree unattached and without parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SandboxActivityIllegalDfidDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater lets parent shape the layout params without attaching, and the
    // addView below does the attaching. A null parent with attachToParent true fails there with
    // NullPointerException.
    View root = inflater.inflate(R.layout.sandbox_activity_illegal_dfid_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SandboxActivityIllegalDfidDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup searches below rootView, and id is updated before every search. Whichever view
    // is first absent, for example tv_on_call, its id is the one reported below.
    missingId: {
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

      id = R.id.tv_stack;
      TextView tvStack = ViewBindings.findChildViewById(rootView, id);
      if (tvStack == null) {
        break missingId;
      }

      // Requires the root to be a ScrollView. Any other root type makes this cast throw
      // ClassCastException.
      return new SandboxActivityIllegalDfidDetailBinding((ScrollView) rootView, tvErrorInfo,
          tvNotice, tvOnCall, tvStack);
    }
    // Resolves the numeric id to its resource name, so the exception text reads like "Missing
    // required view with ID: package:id/tv_stack".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
