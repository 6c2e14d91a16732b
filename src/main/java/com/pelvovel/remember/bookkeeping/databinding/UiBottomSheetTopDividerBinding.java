/*
 * Wraps the ui_bottom_sheet_top_divider layout, which is a single view exposed both as getRoot and
 * as viewTopDivider. bind does no lookup or cast, so any inflated view type is accepted.
 */
package com.pelvovel.remember.bookkeeping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelvovel.remember.bookkeeping.R;

public final class UiBottomSheetTopDividerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View viewTopDivider;

  private UiBottomSheetTopDividerBinding(@NonNull View rootView, @NonNull View viewTopDivider) {
    this.rootView = rootView;
    this.viewTopDivider = viewTopDivider;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiBottomSheetTopDividerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiBottomSheetTopDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ui_bottom_sheet_top_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiBottomSheetTopDividerBinding bind(@NonNull View rootView) {
    // Without this check a null rootView would be stored in both fields, since nothing below
    // dereferences it.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Same object as the root; no cast is needed because the field type is plain View.
    View viewTopDivider = rootView;

    return new UiBottomSheetTopDividerBinding(rootView, viewTopDivider);
  }
}
