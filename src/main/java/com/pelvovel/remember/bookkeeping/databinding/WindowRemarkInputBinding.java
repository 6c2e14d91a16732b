/*
 * Binds the window_remark_input layout, whose LinearLayout root holds an EditText under et_remark
 * plus three TextViews, to typed fields. The inflate overloads build the tree and pass it to bind.
 * bind checks four child ids in order and builds the instance only when all are present; otherwise
 * it throws a NullPointerException naming the first absent id.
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

public final class WindowRemarkInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etRemark;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvRemarkTitle;

  @NonNull
  public final TextView tvSave;

  private WindowRemarkInputBinding(@NonNull LinearLayout rootView, @NonNull EditText etRemark,
      @NonNull LinearLayout llContent, @NonNull TextView tvCancel,
      @NonNull TextView tvRemarkTitle, @NonNull TextView tvSave) {
    this.rootView = rootView;
    this.etRemark = etRemark;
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
  public static WindowRemarkInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WindowRemarkInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout root itself. parent only provides layout
    // params, and must be non-null when attachToParent is true because addView is called on it.
    View root = inflater.inflate(R.layout.window_remark_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WindowRemarkInputBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // id tracks the current lookup, so after a break it identifies the first view not found. For
    // example, if et_remark is absent, the check stops there regardless of the others.
    missingId: {
      id = R.id.et_remark;
      EditText etRemark = ViewBindings.findChildViewById(rootView, id);
      if (etRemark == null) {
        break missingId;
      }

      // The root is cast instead of searched, so llContent and getRoot are one object. A root of
      // any other class throws ClassCastException.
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

      // Reached only when every lookup succeeded.
      return new WindowRemarkInputBinding((LinearLayout) rootView, etRemark, llContent, tvCancel,
          tvRemarkTitle, tvSave);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
