/*
 * Binds R.layout.widget_one_px, whose only bound view is its root, so there are no id lookups and
 * no cast. inflate inflates the layout and attaches it only when asked. bind exposes the root both
 * through getRoot and as viewLook, which are the same object.
 */
package com.pelvovel.remember.bookkeeping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelvovel.remember.bookkeeping.R;

public final class WidgetOnePxBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View viewLook;

  private WidgetOnePxBinding(@NonNull View rootView, @NonNull View viewLook) {
    this.rootView = rootView;
    this.viewLook = viewLook;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetOnePxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetOnePxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the parent only supplies layout params; with attachToParent true and a null
    // parent, addView throws NullPointerException, and bind runs after the attach.
    View root = inflater.inflate(R.layout.widget_one_px, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetOnePxBinding bind(@NonNull View rootView) {
    // Annotations are not enforced at run time, so a null root is rejected by hand; any non-null
    // View is accepted.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No cast is needed here, since every view is a View.
    View viewLook = rootView;

    return new WidgetOnePxBinding(rootView, viewLook);
  }
}
