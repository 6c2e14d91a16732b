/*
 * Binds the calculator keypad layout R.layout.widget_bill_edit_calculator to typed fields, so
 * callers reach its keys without doing their own id lookups. Either inflate overload inflates the
 * layout and hands the root to bind. bind looks up each required child by id in a fixed order and
 * builds the instance only when all of them are present. The root must itself be a LinearLayout,
 * and it is stored twice, as rootView and as llCalculatorMenu. A missing child ends binding with a
 * NullPointerException that names the first absent id; the binding keeps no other state.
 */
package com.pelvovel.remember.bookkeeping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovel.remember.bookkeeping.R;

/**
 * Every field is final and set once in the private constructor, so a binding never changes which
 * views it points to; re-inflating the layout needs a new binding.
 */
public final class WidgetBillEditCalculatorBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same LinearLayout object as llCalculatorMenu.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cvSave;

  @NonNull
  public final FrameLayout flCalculator;

  @NonNull
  public final FrameLayout flDelete;

  @NonNull
  public final FrameLayout flOperatorAdd;

  @NonNull
  public final FrameLayout flOperatorDiv;

  @NonNull
  public final FrameLayout flOperatorGroup;

  @NonNull
  public final FrameLayout flOperatorMul;

  @NonNull
  public final FrameLayout flOperatorSub;

  @NonNull
  public final FrameLayout flTime;

  /**
   * Not looked up by id: bind casts the root itself to LinearLayout and stores it here.
   */
  @NonNull
  public final LinearLayout llCalculatorMenu;

  @NonNull
  public final TextView tv0;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv2;

  @NonNull
  public final TextView tv3;

  @NonNull
  public final TextView tv4;

  @NonNull
  public final TextView tv5;

  @NonNull
  public final TextView tv6;

  @NonNull
  public final TextView tv7;

  @NonNull
  public final TextView tv8;

  @NonNull
  public final TextView tv9;

  @NonNull
  public final TextView tvComplete;

  @NonNull
  public final TextView tvDot;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvToday;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null before calling it.
   */
  private WidgetBillEditCalculatorBinding(@NonNull LinearLayout rootView, @NonNull CardView cvSave,
      @NonNull FrameLayout flCalculator, @NonNull FrameLayout flDelete,
      @NonNull FrameLayout flOperatorAdd, @NonNull FrameLayout flOperatorDiv,
      @NonNull FrameLayout flOperatorGroup, @NonNull FrameLayout flOperatorMul,
      @NonNull FrameLayout flOperatorSub, @NonNull FrameLayout flTime,
      @NonNull LinearLayout llCalculatorMenu, @NonNull TextView tv0, @NonNull TextView tv1,
      @NonNull TextView tv2, @NonNull TextView tv3, @NonNull TextView tv4, @NonNull TextView tv5,
      @NonNull TextView tv6, @NonNull TextView tv7, @NonNull TextView tv8, @NonNull TextView tv9,
      @NonNull TextView tvComplete, @NonNull TextView tvDot, @NonNull TextView tvTime,
      @NonNull TextView tvToday) {
    this.rootView = rootView;
    this.cvSave = cvSave;
    this.flCalculator = flCalculator;
    this.flDelete = flDelete;
    this.flOperatorAdd = flOperatorAdd;
    this.flOperatorDiv = flOperatorDiv;
    this.flOperatorGroup = flOperatorGroup;
    this.flOperatorMul = flOperatorMul;
    this.flOperatorSub = flOperatorSub;
    this.flTime = flTime;
    this.llCalculatorMenu = llCalculatorMenu;
    this.tv0 = tv0;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.tv3 = tv3;
    this.tv4 = tv4;
    this.tv5 = tv5;
    this.tv6 = tv6;
    this.tv7 = tv7;
    this.tv8 = tv8;
    this.tv9 = tv9;
    this.tvComplete = tvComplete;
    this.tvDot = tvDot;
    this.tvTime = tvTime;
    this.tvToday = tvToday;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static WidgetBillEditCalculatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater always gets false, so the parent only supplies layout params and addView below
   * does the attaching. With attachToParent true and a null parent, addView throws
   * NullPointerException.
   */
  @NonNull
  public static WidgetBillEditCalculatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_bill_edit_calculator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a child is missing the exception is thrown while the root
    // stays attached to the parent.
    return bind(root);
  }

  /**
   * Each lookup uses ViewBindings.findChildViewById below rootView, and its generic result is cast
   * to the local's type on assignment. A child of the wrong class therefore throws
   * ClassCastException instead of reaching the null check.
   */
  @NonNull
  public static WidgetBillEditCalculatorBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id, reported below.
    int id;
    missingId: {
      // Order matters for reporting. If cv_save and fl_calculator exist but fl_delete does not, id
      // still holds R.id.fl_delete at the break, so the message names fl_delete and no later child
      // is looked up.
      id = R.id.cv_save;
      CardView cvSave = ViewBindings.findChildViewById(rootView, id);
      if (cvSave == null) {
        break missingId;
      }

      id = R.id.fl_calculator;
      FrameLayout flCalculator = ViewBindings.findChildViewById(rootView, id);
      if (flCalculator == null) {
        break missingId;
      }

      id = R.id.fl_delete;
      FrameLayout flDelete = ViewBindings.findChildViewById(rootView, id);
      if (flDelete == null) {
        break missingId;
      }

      id = R.id.fl_operator_add;
      FrameLayout flOperatorAdd = ViewBindings.findChildViewById(rootView, id);
      if (flOperatorAdd == null) {
        break missingId;
      }

      id = R.id.fl_operator_div;
      FrameLayout flOperatorDiv = ViewBindings.findChildViewById(rootView, id);
      if (flOperatorDiv == null) {
        break missingId;
      }

      id = R.id.fl_operator_group;
      FrameLayout flOperatorGroup = ViewBindings.findChildViewById(rootView, id);
      if (flOperatorGroup == null) {
        break missingId;
      }

      id = R.id.fl_operator_mul;
      FrameLayout flOperatorMul = ViewBindings.findChildViewById(rootView, id);
      if (flOperatorMul == null) {
        break missingId;
      }

      id = R.id.fl_operator_sub;
      FrameLayout flOperatorSub = ViewBindings.findChildViewById(rootView, id);
      if (flOperatorSub == null) {
        break missingId;
      }

      id = R.id.fl_time;
      FrameLayout flTime = ViewBindings.findChildViewById(rootView, id);
      if (flTime == null) {
        break missingId;
      }

      // The root doubles as llCalculatorMenu. This cast throws ClassCastException when the root is
      // some other ViewGroup, and that happens only after the nine lookups above have succeeded.
      LinearLayout llCalculatorMenu = (LinearLayout) rootView;

      id = R.id.tv_0;
      TextView tv0 = ViewBindings.findChildViewById(rootView, id);
      if (tv0 == null) {
        break missingId;
      }

      id = R.id.tv_1;
      TextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv_2;
      TextView tv2 = ViewBindings.findChildViewById(rootView, id);
      if (tv2 == null) {
        break missingId;
      }

      id = R.id.tv_3;
      TextView tv3 = ViewBindings.findChildViewById(rootView, id);
      if (tv3 == null) {
        break missingId;
      }

      id = R.id.tv_4;
      TextView tv4 = ViewBindings.findChildViewById(rootView, id);
      if (tv4 == null) {
        break missingId;
      }

      id = R.id.tv_5;
      TextView tv5 = ViewBindings.findChildViewById(rootView, id);
      if (tv5 == null) {
        break missingId;
      }

      id = R.id.tv_6;
      TextView tv6 = ViewBindings.findChildViewById(rootView, id);
      if (tv6 == null) {
        break missingId;
      }

      id = R.id.tv_7;
      TextView tv7 = ViewBindings.findChildViewById(rootView, id);
      if (tv7 == null) {
        break missingId;
      }

      id = R.id.tv_8;
      TextView tv8 = ViewBindings.findChildViewById(rootView, id);
      if (tv8 == null) {
        break missingId;
      }

      id = R.id.tv_9;
      TextView tv9 = ViewBindings.findChildViewById(rootView, id);
      if (tv9 == null) {
        break missingId;
      }

      id = R.id.tv_complete;
      TextView tvComplete = ViewBindings.findChildViewById(rootView, id);
      if (tvComplete == null) {
        break missingId;
      }

      id = R.id.tv_dot;
      TextView tvDot = ViewBindings.findChildViewById(rootView, id);
      if (tvDot == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tv_today;
      TextView tvToday = ViewBindings.findChildViewById(rootView, id);
      if (tvToday == null) {
        break missingId;
      }

      // Reached only when all twenty-three lookups succeed; casting rootView again cannot fail
      // here, because the same cast already passed above.
      return new WidgetBillEditCalculatorBinding((LinearLayout) rootView, cvSave, flCalculator,
          flDelete, flOperatorAdd, flOperatorDiv, flOperatorGroup, flOperatorMul, flOperatorSub,
          flTime, llCalculatorMenu, tv0, tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tvComplete,
          tvDot, tvTime, tvToday);
    }
    // Runs only after a break, with id left at the first missing child. getResourceName turns the
    // bare integer into a readable name of the form package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so it propagates out through either inflate overload; a layout edit that drops or
    // renames a required id surfaces here at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
