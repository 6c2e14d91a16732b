/*
 * Binds the window_remark_edit_input layout to typed fields: a LinearLayout root with an EditText
 * under et_content and three TextViews. Both inflate overloads end in bind, and so can callers
 * holding an existing tree. bind checks the four child ids in a fixed order and throws a
 * NullPointerException naming the first one not found, so a returned binding never holds a null
 * reference.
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

public final class WindowRemarkEditInputBinding implements ViewBinding {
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

  private WindowRemarkEditInputBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etContent, @NonNull LinearLayout llContent, @NonNull TextView tvCancel,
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
  public static WindowRemarkEditInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WindowRemarkEditInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root comes back unattached; parent contributes only layout params. attachToParent set to
    // true requires a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.window_remark_edit_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WindowRemarkEditInputBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Because id is assigned before every lookup, the exception below names the earliest absent
    // view. For example, if tv_remark_title and tv_save are both absent, it reports
    // tv_remark_title.
    missingId: {
      id = R.id.et_content;
      EditText etContent = ViewBindings.findChildViewById(rootView, id);
      if (etContent == null) {
        break missingId;
      }

      // Not a child lookup: the root itself is cast, so llContent and getRoot are the same view. A
      // root that is not a LinearLayout throws ClassCastException.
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

      // Only reached once all four children were found.
      return new WindowRemarkEditInputBinding((LinearLayout) rootView, etContent, llContent,
          tvCancel, tvRemarkTitle, tvSave);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
