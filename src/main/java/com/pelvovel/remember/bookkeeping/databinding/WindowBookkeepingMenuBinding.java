/*
 * Wraps one inflated window_bookkeeping_menu layout, whose root is a KeyDownView, and gives
 * callers typed, non-null references to its child views. Either inflate overload builds the view
 * tree and passes it to bind, or a caller hands an existing tree straight to bind. bind looks up
 * every required child id in a fixed order and only then calls the private constructor, so no
 * instance ever exists with a null field. A layout lacking any required id fails with a
 * NullPointerException naming the first absent id, and a root of another class fails on the
 * KeyDownView cast.
 */
package com.pelvovel.remember.bookkeeping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovel.remember.bookkeeping.R;
import com.pelvovel.remember.bookkeeping.widget.IconCircleView;
import com.pelvovel.remember.bookkeeping.widget.KeyDownView;

/**
 * Holds the references found by bind. Every field is final and set once in the constructor, so the
 * binding keeps the views that were present at bind time and never looks them up again.
 */
public final class WindowBookkeepingMenuBinding implements ViewBinding {
  /**
   * Root of the tree, returned by getRoot; bind fills it with the same object as viewContent.
   */
  @NonNull
  private final KeyDownView rootView;

  @NonNull
  public final ConstraintLayout clCategory;

  @NonNull
  public final TextView etMoney;

  @NonNull
  public final TextView etRemark;

  @NonNull
  public final IconCircleView icvIcon;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final LinearLayout llMenu;

  @NonNull
  public final LinearLayout llTool;

  @NonNull
  public final TextView tvAccount;

  @NonNull
  public final TextView tvAccountTitle;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvBook;

  @NonNull
  public final TextView tvBookTitle;

  @NonNull
  public final TextView tvBudget;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvCategory;

  @NonNull
  public final TextView tvCategoryTitle;

  @NonNull
  public final TextView tvIncomePay;

  @NonNull
  public final TextView tvMoneyTitle;

  @NonNull
  public final TextView tvReimbursement;

  @NonNull
  public final TextView tvRemarkTitle;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTimeTitle;

  @NonNull
  public final TextView tvTransaction;

  @NonNull
  public final TextView tvWrong;

  /**
   * Not looked up by id: bind casts the root itself, so this field and getRoot always refer to one
   * view.
   */
  @NonNull
  public final KeyDownView viewContent;

  @NonNull
  public final View viewShadow;

  /**
   * Private so that bind is the only way in, which means every argument was checked for null
   * first; it only stores references and does not touch the views.
   */
  private WindowBookkeepingMenuBinding(@NonNull KeyDownView rootView,
      @NonNull ConstraintLayout clCategory, @NonNull TextView etMoney, @NonNull TextView etRemark,
      @NonNull IconCircleView icvIcon, @NonNull ImageView ivClose, @NonNull LinearLayout llMenu,
      @NonNull LinearLayout llTool, @NonNull TextView tvAccount, @NonNull TextView tvAccountTitle,
      @NonNull TextView tvAppName, @NonNull TextView tvBook, @NonNull TextView tvBookTitle,
      @NonNull TextView tvBudget, @NonNull TextView tvCancel, @NonNull TextView tvCategory,
      @NonNull TextView tvCategoryTitle, @NonNull TextView tvIncomePay,
      @NonNull TextView tvMoneyTitle, @NonNull TextView tvReimbursement,
      @NonNull TextView tvRemarkTitle, @NonNull TextView tvSave, @NonNull TextView tvTime,
      @NonNull TextView tvTimeTitle, @NonNull TextView tvTransaction, @NonNull TextView tvWrong,
      @NonNull KeyDownView viewContent, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.clCategory = clCategory;
    this.etMoney = etMoney;
    this.etRemark = etRemark;
    this.icvIcon = icvIcon;
    this.ivClose = ivClose;
    this.llMenu = llMenu;
    this.llTool = llTool;
    this.tvAccount = tvAccount;
    this.tvAccountTitle = tvAccountTitle;
    this.tvAppName = tvAppName;
    this.tvBook = tvBook;
    this.tvBookTitle = tvBookTitle;
    this.tvBudget = tvBudget;
    this.tvCancel = tvCancel;
    this.tvCategory = tvCategory;
    this.tvCategoryTitle = tvCategoryTitle;
    this.tvIncomePay = tvIncomePay;
    this.tvMoneyTitle = tvMoneyTitle;
    this.tvReimbursement = tvReimbursement;
    this.tvRemarkTitle = tvRemarkTitle;
    this.tvSave = tvSave;
    this.tvTime = tvTime;
    this.tvTimeTitle = tvTimeTitle;
    this.tvTransaction = tvTransaction;
    this.tvWrong = tvWrong;
    this.viewContent = viewContent;
    this.viewShadow = viewShadow;
  }

  /**
   * Satisfies ViewBinding by returning the root KeyDownView, which the caller places in a window
   * or parent.
   */
  @Override
  @NonNull
  public KeyDownView getRoot() {
    return rootView;
  }

  /**
   * Form with no parent: the root gets no layout params from a parent during inflation and is not
   * attached anywhere.
   */
  @NonNull
  public static WindowBookkeepingMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it
   * directly.
   */
  @NonNull
  public static WindowBookkeepingMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so the returned view is the layout root itself. A
    // given parent only supplies layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.window_bookkeeping_menu, parent, false);
    // Attaches before bind runs, so if bind then throws, the root is already a child of parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a tree inflated elsewhere. The root must be a KeyDownView and must contain every id
   * checked below, or this throws instead of returning.
   */
  @NonNull
  public static WindowBookkeepingMenuBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Each step sets id before its lookup, so after a break id still holds the id that was not
    // found. For example, if both et_money and tv_save are absent, the break happens at et_money
    // and the message names it, never tv_save.
    missingId: {
      id = R.id.cl_category;
      ConstraintLayout clCategory = ViewBindings.findChildViewById(rootView, id);
      if (clCategory == null) {
        break missingId;
      }

      id = R.id.et_money;
      TextView etMoney = ViewBindings.findChildViewById(rootView, id);
      if (etMoney == null) {
        break missingId;
      }

      id = R.id.et_remark;
      TextView etRemark = ViewBindings.findChildViewById(rootView, id);
      if (etRemark == null) {
        break missingId;
      }

      id = R.id.icv_icon;
      IconCircleView icvIcon = ViewBindings.findChildViewById(rootView, id);
      if (icvIcon == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ll_menu;
      LinearLayout llMenu = ViewBindings.findChildViewById(rootView, id);
      if (llMenu == null) {
        break missingId;
      }

      id = R.id.ll_tool;
      LinearLayout llTool = ViewBindings.findChildViewById(rootView, id);
      if (llTool == null) {
        break missingId;
      }

      id = R.id.tv_account;
      TextView tvAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvAccount == null) {
        break missingId;
      }

      id = R.id.tv_account_title;
      TextView tvAccountTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountTitle == null) {
        break missingId;
      }

      id = R.id.tv_app_name;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tv_book;
      TextView tvBook = ViewBindings.findChildViewById(rootView, id);
      if (tvBook == null) {
        break missingId;
      }

      id = R.id.tv_book_title;
      TextView tvBookTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBookTitle == null) {
        break missingId;
      }

      id = R.id.tv_budget;
      TextView tvBudget = ViewBindings.findChildViewById(rootView, id);
      if (tvBudget == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_category;
      TextView tvCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvCategory == null) {
        break missingId;
      }

      id = R.id.tv_category_title;
      TextView tvCategoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryTitle == null) {
        break missingId;
      }

      id = R.id.tv_income_pay;
      TextView tvIncomePay = ViewBindings.findChildViewById(rootView, id);
      if (tvIncomePay == null) {
        break missingId;
      }

      id = R.id.tv_money_title;
      TextView tvMoneyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMoneyTitle == null) {
        break missingId;
      }

      id = R.id.tv_reimbursement;
      TextView tvReimbursement = ViewBindings.findChildViewById(rootView, id);
      if (tvReimbursement == null) {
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

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tv_time_title;
      TextView tvTimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeTitle == null) {
        break missingId;
      }

      id = R.id.tv_transaction;
      TextView tvTransaction = ViewBindings.findChildViewById(rootView, id);
      if (tvTransaction == null) {
        break missingId;
      }

      id = R.id.tv_wrong;
      TextView tvWrong = ViewBindings.findChildViewById(rootView, id);
      if (tvWrong == null) {
        break missingId;
      }

      // The root is cast rather than searched for. If it is not a KeyDownView, this throws
      // ClassCastException instead of the missing-view error.
      KeyDownView viewContent = (KeyDownView) rootView;

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root is cast again for the rootView field,
      // so it is the same object as viewContent.
      return new WindowBookkeepingMenuBinding((KeyDownView) rootView, clCategory, etMoney, etRemark,
          icvIcon, ivClose, llMenu, llTool, tvAccount, tvAccountTitle, tvAppName, tvBook,
          tvBookTitle, tvBudget, tvCancel, tvCategory, tvCategoryTitle, tvIncomePay, tvMoneyTitle,
          tvReimbursement, tvRemarkTitle, tvSave, tvTime, tvTimeTitle, tvTransaction, tvWrong,
          viewContent, viewShadow);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message
    // identifies the layout entry rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
