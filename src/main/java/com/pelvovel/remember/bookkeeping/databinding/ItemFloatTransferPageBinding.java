/*
 * Holds typed references to six children of the item_float_transfer_page layout, two LinearLayouts
 * and four TextViews, under a LinearLayout root. Callers get an instance from inflate or bind.
 * bind resolves the six ids in declaration order and throws a NullPointerException for the first
 * one that is missing, so no field of a returned binding is null.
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

public final class ItemFloatTransferPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llTransferFrom;

  @NonNull
  public final LinearLayout llTransferTo;

  @NonNull
  public final TextView tvTransferFromLabel;

  @NonNull
  public final TextView tvTransferFromValue;

  @NonNull
  public final TextView tvTransferToLabel;

  @NonNull
  public final TextView tvTransferToValue;

  /**
   * Private, so instances come only from bind, after every child has been found.
   */
  private ItemFloatTransferPageBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llTransferFrom, @NonNull LinearLayout llTransferTo,
      @NonNull TextView tvTransferFromLabel, @NonNull TextView tvTransferFromValue,
      @NonNull TextView tvTransferToLabel, @NonNull TextView tvTransferToValue) {
    this.rootView = rootView;
    this.llTransferFrom = llTransferFrom;
    this.llTransferTo = llTransferTo;
    this.tvTransferFromLabel = tvTransferFromLabel;
    this.tvTransferFromValue = tvTransferFromValue;
    this.tvTransferToLabel = tvTransferToLabel;
    this.tvTransferToValue = tvTransferToValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFloatTransferPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFloatTransferPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater create layout params for it, while false keeps the view
    // detached until the explicit addView; attachToParent true with a null parent fails at that
    // call.
    View root = inflater.inflate(R.layout.item_float_transfer_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFloatTransferPageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run in a fixed order: ll_transfer_from, ll_transfer_to, then the from label and
    // value, then the to label and value. id always holds the current one, so if, say,
    // tv_transfer_from_value is absent, the block exits there and the message names it even when
    // later ids are missing too.
    missingId: {
      id = R.id.ll_transfer_from;
      LinearLayout llTransferFrom = ViewBindings.findChildViewById(rootView, id);
      if (llTransferFrom == null) {
        break missingId;
      }

      id = R.id.ll_transfer_to;
      LinearLayout llTransferTo = ViewBindings.findChildViewById(rootView, id);
      if (llTransferTo == null) {
        break missingId;
      }

      id = R.id.tv_transfer_from_label;
      TextView tvTransferFromLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTransferFromLabel == null) {
        break missingId;
      }

      id = R.id.tv_transfer_from_value;
      TextView tvTransferFromValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTransferFromValue == null) {
        break missingId;
      }

      id = R.id.tv_transfer_to_label;
      TextView tvTransferToLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTransferToLabel == null) {
        break missingId;
      }

      id = R.id.tv_transfer_to_value;
      TextView tvTransferToValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTransferToValue == null) {
        break missingId;
      }

      // The root cast to LinearLayout throws ClassCastException if the layout's root is a
      // different type; it is only reached once all six children are found.
      return new ItemFloatTransferPageBinding((LinearLayout) rootView, llTransferFrom, llTransferTo,
          tvTransferFromLabel, tvTransferFromValue, tvTransferToLabel, tvTransferToValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
