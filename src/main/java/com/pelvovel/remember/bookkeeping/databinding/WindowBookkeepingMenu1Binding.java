/*
 * Binds R.layout.window_bookkeeping_menu_1 to one typed field per required view. Its FrameLayout
 * root holds a BillEditCalculatorView, card views, a NestedScrollView, two RecyclerViews, a
 * ViewPager2 with a MagicIndicator, a FlexboxLayout and many TextViews. The inflate overloads
 * inflate the layout and pass its root to bind, which looks up every child by id in field order.
 * Only when all of them are found is the root cast and the instance built. A missing child stops
 * binding at once with a NullPointerException naming that id. The root is held only as rootView,
 * not also as a child field.
 */
package com.pelvovel.remember.bookkeeping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.flexbox.FlexboxLayout;
import com.pelvovel.remember.bookkeeping.R;
import com.pelvovel.remember.bookkeeping.widget.BillEditCalculatorView;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * All fields are final and set only by the private constructor, so callers reach views through
 * them and never look ids up themselves.
 */
public final class WindowBookkeepingMenu1Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as BillEditCalculatorView, so the view under calculator_view must be that class or a
   * subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final BillEditCalculatorView calculatorView;

  @NonNull
  public final CardView cvItem;

  @NonNull
  public final CardView cvLogo;

  @NonNull
  public final CardView cvMatchMoney;

  @NonNull
  public final CardView cvMatchRemark;

  /**
   * Typed TextView, so any TextView subclass under et_remark binds, and callers get only TextView
   * methods unless they cast.
   */
  @NonNull
  public final TextView etRemark;

  @NonNull
  public final FrameLayout flIndicator;

  @NonNull
  public final FrameLayout flMoney;

  @NonNull
  public final FlexboxLayout flexLayout;

  @NonNull
  public final ImageView ivDown;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final LinearLayout llDown;

  @NonNull
  public final LinearLayout llMenuContent;

  @NonNull
  public final LinearLayout llRemark;

  @NonNull
  public final LinearLayout llRemarkBg;

  /**
   * bind only checks this view's class; no link to viewPager is made here.
   */
  @NonNull
  public final MagicIndicator magicIndicator;

  @NonNull
  public final NestedScrollView nsvContent;

  /**
   * Neither RecyclerView gets an adapter or layout manager in this class; both stay empty until a
   * caller sets them.
   */
  @NonNull
  public final RecyclerView rvMoneyList;

  @NonNull
  public final RecyclerView rvRemarkList;

  @NonNull
  public final TextView tvBook;

  @NonNull
  public final TextView tvBudget;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvCapital;

  @NonNull
  public final TextView tvDiscount;

  @NonNull
  public final TextView tvIncomePay;

  @NonNull
  public final TextView tvMoney;

  @NonNull
  public final TextView tvMoneyHint;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvReimbursement;

  @NonNull
  public final TextView tvRemarkTitle;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final TextView tvTime;

  /**
   * Bound by id only, with no adapter and no link to magicIndicator set here.
   */
  @NonNull
  public final ViewPager2 viewPager;

  private WindowBookkeepingMenu1Binding(@NonNull FrameLayout rootView,
      @NonNull BillEditCalculatorView calculatorView, @NonNull CardView cvItem,
      @NonNull CardView cvLogo, @NonNull CardView cvMatchMoney, @NonNull CardView cvMatchRemark,
      @NonNull TextView etRemark, @NonNull FrameLayout flIndicator,
      @NonNull FrameLayout flMoney, @NonNull FlexboxLayout flexLayout, @NonNull ImageView ivDown,
      @NonNull ImageView ivLogo, @NonNull LinearLayout llDown, @NonNull LinearLayout llMenuContent,
      @NonNull LinearLayout llRemark, @NonNull LinearLayout llRemarkBg,
      @NonNull MagicIndicator magicIndicator, @NonNull NestedScrollView nsvContent,
      @NonNull RecyclerView rvMoneyList, @NonNull RecyclerView rvRemarkList, @NonNull TextView tvBook, @NonNull TextView tvBudget, @NonNull TextView tvCancel,
      @NonNull TextView tvCapital, @NonNull TextView tvDiscount, @NonNull TextView tvIncomePay,
      @NonNull TextView tvMoney, @NonNull TextView tvMoneyHint, @NonNull TextView tvName,
      @NonNull TextView tvReimbursement, @NonNull TextView tvRemarkTitle, @NonNull TextView tvSave,
      @NonNull TextView tvTime, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.calculatorView = calculatorView;
    this.cvItem = cvItem;
    this.cvLogo = cvLogo;
    this.cvMatchMoney = cvMatchMoney;
    this.cvMatchRemark = cvMatchRemark;
    this.etRemark = etRemark;
    this.flIndicator = flIndicator;
    this.flMoney = flMoney;
    this.flexLayout = flexLayout;
    this.ivDown = ivDown;
    this.ivLogo = ivLogo;
    this.llDown = llDown;
    this.llMenuContent = llMenuContent;
    this.llRemark = llRemark;
    this.llRemarkBg = llRemarkBg;
    this.magicIndicator = magicIndicator;
    this.nsvContent = nsvContent;
    this.rvMoneyList = rvMoneyList;
    this.rvRemarkList = rvRemarkList;
    this.tvBook = tvBook;
    this.tvBudget = tvBudget;
    this.tvCancel = tvCancel;
    this.tvCapital = tvCapital;
    this.tvDiscount = tvDiscount;
    this.tvIncomePay = tvIncomePay;
    this.tvMoney = tvMoney;
    this.tvMoneyHint = tvMoneyHint;
    this.tvName = tvName;
    this.tvReimbursement = tvReimbursement;
    this.tvRemarkTitle = tvRemarkTitle;
    this.tvSave = tvSave;
    this.tvTime = tvTime;
    this.viewPager = viewPager;
  }

  /**
   * Covariant override of ViewBinding.getRoot, so callers get the root as a FrameLayout without
   * casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached with no parent, so the root gets no layout params from a container.
   */
  @NonNull
  public static WindowBookkeepingMenu1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is always inflated unattached and added with addView only when attachToParent is
   * true. A null parent with attachToParent true throws NullPointerException there. bind then runs
   * on the new root either way.
   */
  @NonNull
  public static WindowBookkeepingMenu1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.window_bookkeeping_menu_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup uses ViewBindings.findChildViewById below rootView, and the result is cast to the
   * local's type on assignment. An id that points at a view of another class therefore throws
   * ClassCastException instead of reaching its null check.
   */
  @NonNull
  public static WindowBookkeepingMenu1Binding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id, reported below.
    int id;
    missingId: {
      // Lookups stop at the first miss. If calculator_view exists but cv_item does not, id holds
      // R.id.cv_item at the break, and the remaining thirty-one ids are never checked.
      id = R.id.calculator_view;
      BillEditCalculatorView calculatorView = ViewBindings.findChildViewById(rootView, id);
      if (calculatorView == null) {
        break missingId;
      }

      id = R.id.cv_item;
      CardView cvItem = ViewBindings.findChildViewById(rootView, id);
      if (cvItem == null) {
        break missingId;
      }

      id = R.id.cv_logo;
      CardView cvLogo = ViewBindings.findChildViewById(rootView, id);
      if (cvLogo == null) {
        break missingId;
      }

      id = R.id.cv_match_money;
      CardView cvMatchMoney = ViewBindings.findChildViewById(rootView, id);
      if (cvMatchMoney == null) {
        break missingId;
      }

      id = R.id.cv_match_remark;
      CardView cvMatchRemark = ViewBindings.findChildViewById(rootView, id);
      if (cvMatchRemark == null) {
        break missingId;
      }

      id = R.id.et_remark;
      TextView etRemark = ViewBindings.findChildViewById(rootView, id);
      if (etRemark == null) {
        break missingId;
      }

      id = R.id.fl_indicator;
      FrameLayout flIndicator = ViewBindings.findChildViewById(rootView, id);
      if (flIndicator == null) {
        break missingId;
      }

      id = R.id.fl_money;
      FrameLayout flMoney = ViewBindings.findChildViewById(rootView, id);
      if (flMoney == null) {
        break missingId;
      }

      id = R.id.flex_layout;
      FlexboxLayout flexLayout = ViewBindings.findChildViewById(rootView, id);
      if (flexLayout == null) {
        break missingId;
      }

      id = R.id.iv_down;
      ImageView ivDown = ViewBindings.findChildViewById(rootView, id);
      if (ivDown == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.ll_down;
      LinearLayout llDown = ViewBindings.findChildViewById(rootView, id);
      if (llDown == null) {
        break missingId;
      }

      id = R.id.ll_menu_content;
      LinearLayout llMenuContent = ViewBindings.findChildViewById(rootView, id);
      if (llMenuContent == null) {
        break missingId;
      }

      id = R.id.ll_remark;
      LinearLayout llRemark = ViewBindings.findChildViewById(rootView, id);
      if (llRemark == null) {
        break missingId;
      }

      id = R.id.ll_remark_bg;
      LinearLayout llRemarkBg = ViewBindings.findChildViewById(rootView, id);
      if (llRemarkBg == null) {
        break missingId;
      }

      id = R.id.magic_indicator;
      MagicIndicator magicIndicator = ViewBindings.findChildViewById(rootView, id);
      if (magicIndicator == null) {
        break missingId;
      }

      id = R.id.nsv_content;
      NestedScrollView nsvContent = ViewBindings.findChildViewById(rootView, id);
      if (nsvContent == null) {
        break missingId;
      }

      id = R.id.rv_money_list;
      RecyclerView rvMoneyList = ViewBindings.findChildViewById(rootView, id);
      if (rvMoneyList == null) {
        break missingId;
      }

      id = R.id.rv_remark_list;
      RecyclerView rvRemarkList = ViewBindings.findChildViewById(rootView, id);
      if (rvRemarkList == null) {
        break missingId;
      }

      id = R.id.tv_book;
      TextView tvBook = ViewBindings.findChildViewById(rootView, id);
      if (tvBook == null) {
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

      id = R.id.tv_capital;
      TextView tvCapital = ViewBindings.findChildViewById(rootView, id);
      if (tvCapital == null) {
        break missingId;
      }

      id = R.id.tv_discount;
      TextView tvDiscount = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscount == null) {
        break missingId;
      }

      id = R.id.tv_income_pay;
      TextView tvIncomePay = ViewBindings.findChildViewById(rootView, id);
      if (tvIncomePay == null) {
        break missingId;
      }

      id = R.id.tv_money;
      TextView tvMoney = ViewBindings.findChildViewById(rootView, id);
      if (tvMoney == null) {
        break missingId;
      }

      id = R.id.tv_money_hint;
      TextView tvMoneyHint = ViewBindings.findChildViewById(rootView, id);
      if (tvMoneyHint == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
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

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a FrameLayout. It runs only after
      // all thirty-three children were found.
      return new WindowBookkeepingMenu1Binding((FrameLayout) rootView, calculatorView, cvItem,
          cvLogo, cvMatchMoney, cvMatchRemark, etRemark, flIndicator, flMoney, flexLayout, ivDown, ivLogo,
          llDown, llMenuContent, llRemark, llRemarkBg, magicIndicator, nsvContent, rvMoneyList,
          rvRemarkList, tvBook, tvBudget, tvCancel, tvCapital,
          tvDiscount, tvIncomePay, tvMoney, tvMoneyHint, tvName, tvReimbursement, tvRemarkTitle,
          tvSave, tvTime, viewPager);
    }
    // Reached only through a break, with id at the first missing child; getResourceName gives the
    // message a name of the form package:type/entry instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so it propagates out of bind and through either inflate overload. When
    // attachToParent was true, the root was already added to the parent before this is thrown, and
    // it stays there.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
