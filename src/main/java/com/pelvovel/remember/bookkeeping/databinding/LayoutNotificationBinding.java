/*
 * Holds typed references to five TextViews of the layout_notification layout, below a LinearLayout
 * root. Both inflate overloads end in bind, and bind can also be called on its own for a view that
 * already exists. bind resolves the five ids one after another and stops at the first one missing,
 * so a binding is either complete or not created at all.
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

public final class LayoutNotificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvAddBill;

  @NonNull
  public final TextView tvOpenAutoBookkeeping;

  @NonNull
  public final TextView tvTemplate;

  private LayoutNotificationBinding(@NonNull LinearLayout rootView, @NonNull TextView text,
      @NonNull TextView title, @NonNull TextView tvAddBill,
      @NonNull TextView tvOpenAutoBookkeeping, @NonNull TextView tvTemplate) {
    this.rootView = rootView;
    this.text = text;
    this.title = title;
    this.tvAddBill = tvAddBill;
    this.tvOpenAutoBookkeeping = tvOpenAutoBookkeeping;
    this.tvTemplate = tvTemplate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params only; attaching is left to the addView call below,
    // which needs parent to be non-null.
    View root = inflater.inflate(R.layout.layout_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNotificationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookup order is text, title, tv_add_bill, tv_open_auto_bookkeeping, tv_template. If, for
    // example, title and tv_template are both absent, the break happens at title with id still
    // R.id.title, so only title is named.
    missingId: {
      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_add_bill;
      TextView tvAddBill = ViewBindings.findChildViewById(rootView, id);
      if (tvAddBill == null) {
        break missingId;
      }

      id = R.id.tv_open_auto_bookkeeping;
      TextView tvOpenAutoBookkeeping = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenAutoBookkeeping == null) {
        break missingId;
      }

      id = R.id.tv_template;
      TextView tvTemplate = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplate == null) {
        break missingId;
      }

      // The final cast requires a LinearLayout root and throws ClassCastException otherwise.
      return new LayoutNotificationBinding((LinearLayout) rootView, text, title, tvAddBill,
          tvOpenAutoBookkeeping, tvTemplate);
    }
    // Converts id to its full resource name so the message names the view, not a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
