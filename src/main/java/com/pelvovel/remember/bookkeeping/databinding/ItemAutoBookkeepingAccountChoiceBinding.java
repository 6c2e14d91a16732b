/*
 * Binds the item_auto_bookkeeping_account_choice layout to typed fields under a FrameLayout root.
 * The layout holds two groups of views, one with credit names and one with debit names. Either
 * inflate overload creates the tree and calls bind, which resolves nine children by id in a fixed
 * order. The first absent id ends the lookups and is reported by resource name in a
 * NullPointerException, so an instance exists only when every field is non-null.
 */
package com.pelvovel.remember.bookkeeping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovel.remember.bookkeeping.R;

public final class ItemAutoBookkeepingAccountChoiceBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout clCreditCapital;

  @NonNull
  public final ConstraintLayout clDebitCapital;

  /**
   * ivCreditIcon and ivDebitIcon are distinct views, found under separate ids.
   */
  @NonNull
  public final ImageView ivCreditIcon;

  @NonNull
  public final ImageView ivDebitIcon;

  @NonNull
  public final TextView tvCreditAccountName;

  @NonNull
  public final TextView tvCreditBalance;

  /**
   * Only the credit group has this limit view; the debit group has a container, an icon, a name
   * and a balance, with no counterpart to it.
   */
  @NonNull
  public final TextView tvCreditLimit;

  @NonNull
  public final TextView tvDebitAccountName;

  @NonNull
  public final TextView tvDebitBalance;

  private ItemAutoBookkeepingAccountChoiceBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout clCreditCapital, @NonNull ConstraintLayout clDebitCapital,
      @NonNull ImageView ivCreditIcon, @NonNull ImageView ivDebitIcon,
      @NonNull TextView tvCreditAccountName, @NonNull TextView tvCreditBalance,
      @NonNull TextView tvCreditLimit, @NonNull TextView tvDebitAccountName,
      @NonNull TextView tvDebitBalance) {
    this.rootView = rootView;
    this.clCreditCapital = clCreditCapital;
    this.clDebitCapital = clDebitCapital;
    this.ivCreditIcon = ivCreditIcon;
    this.ivDebitIcon = ivDebitIcon;
    this.tvCreditAccountName = tvCreditAccountName;
    this.tvCreditBalance = tvCreditBalance;
    this.tvCreditLimit = tvCreditLimit;
    this.tvDebitAccountName = tvDebitAccountName;
    this.tvDebitBalance = tvDebitBalance;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAutoBookkeepingAccountChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment, so the returned root
    // carries no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAutoBookkeepingAccountChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps root as the inflated view for bind; parent, when given,
    // only supplies layout params until addView runs.
    View root = inflater.inflate(R.layout.item_auto_bookkeeping_account_choice, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAutoBookkeepingAccountChoiceBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by its resource name.
    int id;
    missingId: {
      id = R.id.cl_credit_capital;
      // Lookups run in field order, not in credit-then-debit order. If both cl_debit_capital and
      // tv_credit_limit are absent, the exception names cl_debit_capital, since it is checked
      // first.
      ConstraintLayout clCreditCapital = ViewBindings.findChildViewById(rootView, id);
      if (clCreditCapital == null) {
        break missingId;
      }

      id = R.id.cl_debit_capital;
      ConstraintLayout clDebitCapital = ViewBindings.findChildViewById(rootView, id);
      if (clDebitCapital == null) {
        break missingId;
      }

      id = R.id.iv_credit_icon;
      ImageView ivCreditIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCreditIcon == null) {
        break missingId;
      }

      id = R.id.iv_debit_icon;
      ImageView ivDebitIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivDebitIcon == null) {
        break missingId;
      }

      id = R.id.tv_credit_account_name;
      // Both account-name views are looked up only among the root's descendants; an id placed on
      // the root itself would not be found.
      TextView tvCreditAccountName = ViewBindings.findChildViewById(rootView, id);
      if (tvCreditAccountName == null) {
        break missingId;
      }

      id = R.id.tv_credit_balance;
      TextView tvCreditBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvCreditBalance == null) {
        break missingId;
      }

      id = R.id.tv_credit_limit;
      TextView tvCreditLimit = ViewBindings.findChildViewById(rootView, id);
      if (tvCreditLimit == null) {
        break missingId;
      }

      id = R.id.tv_debit_account_name;
      TextView tvDebitAccountName = ViewBindings.findChildViewById(rootView, id);
      if (tvDebitAccountName == null) {
        break missingId;
      }

      id = R.id.tv_debit_balance;
      TextView tvDebitBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvDebitBalance == null) {
        break missingId;
      }

      // Every reference is non-null here. The cast needs a FrameLayout root and throws
      // ClassCastException otherwise, even after all nine lookups have succeeded.
      return new ItemAutoBookkeepingAccountChoiceBinding((FrameLayout) rootView, clCreditCapital,
          clDebitCapital, ivCreditIcon, ivDebitIcon, tvCreditAccountName, tvCreditBalance,
          tvCreditLimit, tvDebitAccountName, tvDebitBalance);
    }
    // The message uses the resource name of the id whose lookup broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
