/*
 * Holds typed references to the RecyclerView and the tv_category_empty TextView inside the
 * item_float_category_choice_parent layout, whose root is a FrameLayout. Inflation goes through
 * bind, which resolves rv_list and then tv_category_empty and throws on the first one missing.
 */
package com.pelvovel.remember.bookkeeping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovel.remember.bookkeeping.R;

public final class ItemFloatCategoryChoiceParentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final TextView tvCategoryEmpty;

  private ItemFloatCategoryChoiceParentBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView rvList, @NonNull TextView tvCategoryEmpty) {
    this.rootView = rootView;
    this.rvList = rvList;
    this.tvCategoryEmpty = tvCategoryEmpty;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFloatCategoryChoiceParentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is returned detached and its layout params are not generated from
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFloatCategoryChoiceParentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false yields params matching the parent's type;
    // the addView below then attaches the view, which requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_float_category_choice_parent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFloatCategoryChoiceParentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first writes id, so breaking out leaves the id that could not be found.
    missingId: {
      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.tv_category_empty;
      TextView tvCategoryEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryEmpty == null) {
        break missingId;
      }

      return new ItemFloatCategoryChoiceParentBinding((FrameLayout) rootView, rvList,
          tvCategoryEmpty);
    }
    // getResourceName gives the full resource name for id, which makes the exception message name
    // the view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
