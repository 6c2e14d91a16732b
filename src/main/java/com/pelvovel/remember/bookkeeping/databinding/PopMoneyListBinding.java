/*
 * Holds typed references to the pop_money_list layout: a CardView root and the RecyclerView
 * rv_money_list inside it. bind performs the single lookup and throws a NullPointerException
 * naming rv_money_list if it is absent; both inflate overloads finish by calling bind.
 */
package com.pelvovel.remember.bookkeeping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovel.remember.bookkeeping.R;

public final class PopMoneyListBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RecyclerView rvMoneyList;

  private PopMoneyListBinding(@NonNull CardView rootView, @NonNull RecyclerView rvMoneyList) {
    this.rootView = rootView;
    this.rvMoneyList = rvMoneyList;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopMoneyListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopMoneyListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false gives the root layout params for that
    // parent; addView then attaches it when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.pop_money_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopMoneyListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // There is only one lookup, so whenever the block breaks, it exits with id equal to
    // R.id.rv_money_list.
    missingId: {
      id = R.id.rv_money_list;
      RecyclerView rvMoneyList = ViewBindings.findChildViewById(rootView, id);
      if (rvMoneyList == null) {
        break missingId;
      }

      // The root is cast to CardView, so a root of another type throws ClassCastException after
      // the RecyclerView is found.
      return new PopMoneyListBinding((CardView) rootView, rvMoneyList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
