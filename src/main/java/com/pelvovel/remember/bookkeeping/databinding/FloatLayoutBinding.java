/*
 * Binds the float_layout layout, a FrameLayout root holding one ImageView, to typed fields.
 * inflate creates the tree, and bind finds ivFloat among the root's descendants, throwing a
 * NullPointerException with its resource name when it is absent.
 */
package com.pelvovel.remember.bookkeeping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovel.remember.bookkeeping.R;

public final class FloatLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivFloat;

  private FloatLayoutBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivFloat) {
    this.rootView = rootView;
    this.ivFloat = ivFloat;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only sets layout params here; it is attached below only on request, so a null parent
    // with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.float_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatLayoutBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by its resource name.
    int id;
    missingId: {
      id = R.id.iv_float;
      // Returns null rather than throwing when no descendant has iv_float.
      ImageView ivFloat = ViewBindings.findChildViewById(rootView, id);
      if (ivFloat == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a FrameLayout.
      return new FloatLayoutBinding((FrameLayout) rootView, ivFloat);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
