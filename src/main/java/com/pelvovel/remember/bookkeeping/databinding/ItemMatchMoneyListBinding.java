/*
 * Wraps the item_match_money_list layout, which consists of a single TextView that serves both as
 * the root and as tvMoney. inflate always ends in bind, which needs no id lookup and so cannot
 * fail with a missing-view message.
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

public final class ItemMatchMoneyListBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvMoney;

  private ItemMatchMoneyListBinding(@NonNull TextView rootView, @NonNull TextView tvMoney) {
    this.rootView = rootView;
    this.tvMoney = tvMoney;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMatchMoneyListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMatchMoneyListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_match_money_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMatchMoneyListBinding bind(@NonNull View rootView) {
    // Required because a null cast passes silently; this turns a null argument into an immediate
    // exception instead of a binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a TextView throws ClassCastException here.
    TextView tvMoney = (TextView) rootView;

    return new ItemMatchMoneyListBinding((TextView) rootView, tvMoney);
  }
}
