/*
 * Holds typed references to the Switch and TextView inside the item_wrong_request layout, with a
 * LinearLayout root. inflate delegates to bind, which resolves sm_switch and then tv_name and
 * throws a NullPointerException naming whichever is missing first.
 */
package com.pelvovel.remember.bookkeeping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovel.remember.bookkeeping.R;

public final class ItemWrongRequestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The lookup result is cast to android.widget.Switch on assignment, so the view with this id
   * must be that class or a subclass.
   */
  @NonNull
  public final Switch smSwitch;

  @NonNull
  public final TextView tvName;

  private ItemWrongRequestBinding(@NonNull LinearLayout rootView, @NonNull Switch smSwitch,
      @NonNull TextView tvName) {
    this.rootView = rootView;
    this.smSwitch = smSwitch;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWrongRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWrongRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent because attaching is done by addView on it.
    View root = inflater.inflate(R.layout.item_wrong_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWrongRequestBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Breaking out leaves id set to the lookup that returned null, which the code after the block
    // turns into the error message.
    missingId: {
      id = R.id.sm_switch;
      Switch smSwitch = ViewBindings.findChildViewById(rootView, id);
      if (smSwitch == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // Reached only when both children exist; the root must be a LinearLayout or the cast throws.
      return new ItemWrongRequestBinding((LinearLayout) rootView, smSwitch, tvName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
