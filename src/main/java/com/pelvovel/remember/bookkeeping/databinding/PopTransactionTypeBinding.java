/*
 * Holds typed references to the tvIncome and tvPay TextViews of the pop_transaction_type layout
 * under a LinearLayout root. Instances come only from bind, reached directly or through either
 * inflate overload. bind looks up tv_income before tv_pay and reports the first missing one in a
 * NullPointerException.
 */
package com.pelvovel.remember.bookkeeping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovel.remember.bookkeeping.R;

public final class PopTransactionTypeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvIncome;

  @NonNull
  public final TextView tvPay;

  private PopTransactionTypeBinding(@NonNull LinearLayout rootView, @NonNull TextView tvIncome,
      @NonNull TextView tvPay) {
    this.rootView = rootView;
    this.tvIncome = tvIncome;
    this.tvPay = tvPay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopTransactionTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the root stays detached and gets no params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopTransactionTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pop_transaction_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopTransactionTypeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // If tv_income is missing, the block exits here with id still tv_income, even when tv_pay is
      // missing too.
      id = R.id.tv_income;
      TextView tvIncome = ViewBindings.findChildViewById(rootView, id);
      if (tvIncome == null) {
        break missingId;
      }

      id = R.id.tv_pay;
      TextView tvPay = ViewBindings.findChildViewById(rootView, id);
      if (tvPay == null) {
        break missingId;
      }

      // Both children are non-null at this point; only the LinearLayout cast of the root can still
      // throw.
      return new PopTransactionTypeBinding((LinearLayout) rootView, tvIncome, tvPay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
