/*
 * Gives typed access to the item_match_remark_list layout, a lone TextView exposed both as getRoot
 * and as tvRemark. Since there are no children to find, bind just validates and casts the given
 * view.
 */
package com.pelvovel.remember.bookkeeping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelvovel.remember.bookkeeping.R;

public final class ItemMatchRemarkListBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvRemark;

  private ItemMatchRemarkListBinding(@NonNull TextView rootView, @NonNull TextView tvRemark) {
    this.rootView = rootView;
    this.tvRemark = tvRemark;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMatchRemarkListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMatchRemarkListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_match_remark_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMatchRemarkListBinding bind(@NonNull View rootView) {
    // (TextView) null would not throw, so this check is what stops a binding with null fields from
    // being created.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type throws ClassCastException rather than being wrapped.
    TextView tvRemark = (TextView) rootView;

    return new ItemMatchRemarkListBinding((TextView) rootView, tvRemark);
  }
}
