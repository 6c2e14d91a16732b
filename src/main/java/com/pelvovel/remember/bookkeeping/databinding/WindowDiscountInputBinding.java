/*
 * Binds the window_discount_input layout, whose root is a LinearLayout holding an EditText and
 * three TextViews, to typed fields. The inflate overloads create the tree and pass it to bind.
 * bind checks four child ids in order and throws a NullPointerException naming the first absent
 * one before any instance is built.
 */
package com.pelvovel.remember.bookkeeping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovel.remember.bookkeeping.R;

public final class WindowDiscountInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etContent;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvRemarkTitle;

  @NonNull
  public final TextView tvSave;

  private WindowDiscountInputBinding(@NonNull LinearLayout rootView, @NonNull EditText etContent,
      @NonNull LinearLayout llContent, @NonNull TextView tvCancel,
      @NonNull TextView tvRemarkTitle, @NonNull TextView tvSave) {
    this.rootView = rootView;
    this.etContent = etContent;
    this.llContent = llContent;
    this.tvCancel = tvCancel;
    this.tvRemarkTitle = tvRemarkTitle;
    this.tvSave = tvSave;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WindowDiscountInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WindowDiscountInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the layout root is returned; parent only lends layout params. A true
    // attachToParent needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.window_discount_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WindowDiscountInputBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // id is set before each lookup, so on a break it names the first absent view. For example, it
    // names tv_cancel when both tv_cancel and tv_save are missing.
    missingId: {
      id = R.id.et_content;
      EditText etContent = ViewBindings.findChildViewById(rootView, id);
      if (etContent == null) {
        break missingId;
      }

      // llContent is the root cast, not a looked-up child, so it and getRoot are one view. A root
      // of another class throws ClassCastException here.
      LinearLayout llContent = (LinearLayout) rootView;

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_remark_title;
      TextView tvRemarkTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRemarkTitle == null) {
        break missingId;
      }

      id = R.id.tv_save;
      TextView tvSave = ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      // Built only after all four lookups succeed.
      return new WindowDiscountInputBinding((LinearLayout) rootView, etContent, llContent, tvCancel,
          tvRemarkTitle, tvSave);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
