/*
 * Binds item_category_choice to twenty-one typed fields under a LinearLayout root. The layout has
 * five numbered slots, each made of a CircleCategoryCountView, an IconCircleView, a LinearLayout
 * and a TextView, plus one RecyclerView. Either inflate overload builds the tree and calls bind,
 * which looks up children by kind rather than by slot: count views, icons, containers, the
 * RecyclerView, then names. The first lookup that returns null stops the search and its id is
 * reported in a NullPointerException; otherwise the private constructor sets every field once.
 */
package com.pelvovel.remember.bookkeeping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovel.remember.bookkeeping.R;
import com.pelvovel.remember.bookkeeping.widget.CircleCategoryCountView;
import com.pelvovel.remember.bookkeeping.widget.IconCircleView;

public final class ItemCategoryChoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The five count views are separate fields, not an array, so code that handles the slots alike
   * has to name each one.
   */
  @NonNull
  public final CircleCategoryCountView circleCountView1;

  @NonNull
  public final CircleCategoryCountView circleCountView2;

  @NonNull
  public final CircleCategoryCountView circleCountView3;

  @NonNull
  public final CircleCategoryCountView circleCountView4;

  @NonNull
  public final CircleCategoryCountView circleCountView5;

  /**
   * The icons use the IconCircleView type, and the lookup's generic return must match it. If the
   * layout uses a different class under iv_icon_N, the assignment fails with ClassCastException
   * rather than returning null.
   */
  @NonNull
  public final IconCircleView ivIcon1;

  @NonNull
  public final IconCircleView ivIcon2;

  @NonNull
  public final IconCircleView ivIcon3;

  @NonNull
  public final IconCircleView ivIcon4;

  @NonNull
  public final IconCircleView ivIcon5;

  /**
   * Each llItemN is found as a descendant, so none of them is the root itself, unlike rootView.
   */
  @NonNull
  public final LinearLayout llItem1;

  @NonNull
  public final LinearLayout llItem2;

  @NonNull
  public final LinearLayout llItem3;

  @NonNull
  public final LinearLayout llItem4;

  @NonNull
  public final LinearLayout llItem5;

  /**
   * The binding stores only the reference; it sets no adapter or layout manager on this list.
   */
  @NonNull
  public final RecyclerView rvChildList;

  @NonNull
  public final TextView tvName1;

  @NonNull
  public final TextView tvName2;

  @NonNull
  public final TextView tvName3;

  @NonNull
  public final TextView tvName4;

  @NonNull
  public final TextView tvName5;

  /**
   * The parameters follow the same order as the fields and lookups. Many share a type, so swapping
   * two of the same kind would still compile but would bind the wrong views.
   */
  private ItemCategoryChoiceBinding(@NonNull LinearLayout rootView,
      @NonNull CircleCategoryCountView circleCountView1,
      @NonNull CircleCategoryCountView circleCountView2,
      @NonNull CircleCategoryCountView circleCountView3,
      @NonNull CircleCategoryCountView circleCountView4,
      @NonNull CircleCategoryCountView circleCountView5, @NonNull IconCircleView ivIcon1,
      @NonNull IconCircleView ivIcon2, @NonNull IconCircleView ivIcon3,
      @NonNull IconCircleView ivIcon4, @NonNull IconCircleView ivIcon5,
      @NonNull LinearLayout llItem1, @NonNull LinearLayout llItem2, @NonNull LinearLayout llItem3,
      @NonNull LinearLayout llItem4, @NonNull LinearLayout llItem5,
      @NonNull RecyclerView rvChildList, @NonNull TextView tvName1, @NonNull TextView tvName2,
      @NonNull TextView tvName3, @NonNull TextView tvName4, @NonNull TextView tvName5) {
    this.rootView = rootView;
    this.circleCountView1 = circleCountView1;
    this.circleCountView2 = circleCountView2;
    this.circleCountView3 = circleCountView3;
    this.circleCountView4 = circleCountView4;
    this.circleCountView5 = circleCountView5;
    this.ivIcon1 = ivIcon1;
    this.ivIcon2 = ivIcon2;
    this.ivIcon3 = ivIcon3;
    this.ivIcon4 = ivIcon4;
    this.ivIcon5 = ivIcon5;
    this.llItem1 = llItem1;
    this.llItem2 = llItem2;
    this.llItem3 = llItem3;
    this.llItem4 = llItem4;
    this.llItem5 = llItem5;
    this.rvChildList = rvChildList;
    this.tvName1 = tvName1;
    this.tvName2 = tvName2;
    this.tvName3 = tvName3;
    this.tvName4 = tvName4;
    this.tvName5 = tvName5;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps root as the inflated view for bind; parent only supplies
    // layout params until addView runs.
    View root = inflater.inflate(R.layout.item_category_choice, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, because addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryChoiceBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by its resource name.
    int id;
    missingId: {
      id = R.id.circle_count_view_1;
      // Kinds are checked before slots. If a layout lacks both iv_icon_2 and tv_name_1, the
      // exception names iv_icon_2, because every icon is checked before any name.
      CircleCategoryCountView circleCountView1 = ViewBindings.findChildViewById(rootView, id);
      if (circleCountView1 == null) {
        break missingId;
      }

      id = R.id.circle_count_view_2;
      CircleCategoryCountView circleCountView2 = ViewBindings.findChildViewById(rootView, id);
      if (circleCountView2 == null) {
        break missingId;
      }

      id = R.id.circle_count_view_3;
      CircleCategoryCountView circleCountView3 = ViewBindings.findChildViewById(rootView, id);
      if (circleCountView3 == null) {
        break missingId;
      }

      id = R.id.circle_count_view_4;
      CircleCategoryCountView circleCountView4 = ViewBindings.findChildViewById(rootView, id);
      if (circleCountView4 == null) {
        break missingId;
      }

      id = R.id.circle_count_view_5;
      CircleCategoryCountView circleCountView5 = ViewBindings.findChildViewById(rootView, id);
      if (circleCountView5 == null) {
        break missingId;
      }

      // Reached only after all five count views have been found.
      id = R.id.iv_icon_1;
      IconCircleView ivIcon1 = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon1 == null) {
        break missingId;
      }

      id = R.id.iv_icon_2;
      IconCircleView ivIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon2 == null) {
        break missingId;
      }

      id = R.id.iv_icon_3;
      IconCircleView ivIcon3 = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon3 == null) {
        break missingId;
      }

      id = R.id.iv_icon_4;
      IconCircleView ivIcon4 = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon4 == null) {
        break missingId;
      }

      id = R.id.iv_icon_5;
      IconCircleView ivIcon5 = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon5 == null) {
        break missingId;
      }

      // The slot containers are checked after every icon, so a missing container is reported only
      // when all icons exist.
      id = R.id.ll_item_1;
      LinearLayout llItem1 = ViewBindings.findChildViewById(rootView, id);
      if (llItem1 == null) {
        break missingId;
      }

      id = R.id.ll_item_2;
      LinearLayout llItem2 = ViewBindings.findChildViewById(rootView, id);
      if (llItem2 == null) {
        break missingId;
      }

      id = R.id.ll_item_3;
      LinearLayout llItem3 = ViewBindings.findChildViewById(rootView, id);
      if (llItem3 == null) {
        break missingId;
      }

      id = R.id.ll_item_4;
      LinearLayout llItem4 = ViewBindings.findChildViewById(rootView, id);
      if (llItem4 == null) {
        break missingId;
      }

      id = R.id.ll_item_5;
      LinearLayout llItem5 = ViewBindings.findChildViewById(rootView, id);
      if (llItem5 == null) {
        break missingId;
      }

      // rv_child_list is checked between the containers and the names, so a missing list is
      // reported before any missing name.
      id = R.id.rv_child_list;
      RecyclerView rvChildList = ViewBindings.findChildViewById(rootView, id);
      if (rvChildList == null) {
        break missingId;
      }

      id = R.id.tv_name_1;
      TextView tvName1 = ViewBindings.findChildViewById(rootView, id);
      if (tvName1 == null) {
        break missingId;
      }

      id = R.id.tv_name_2;
      TextView tvName2 = ViewBindings.findChildViewById(rootView, id);
      if (tvName2 == null) {
        break missingId;
      }

      id = R.id.tv_name_3;
      TextView tvName3 = ViewBindings.findChildViewById(rootView, id);
      if (tvName3 == null) {
        break missingId;
      }

      id = R.id.tv_name_4;
      TextView tvName4 = ViewBindings.findChildViewById(rootView, id);
      if (tvName4 == null) {
        break missingId;
      }

      // Last lookup; passing it means all twenty-one ids matched.
      id = R.id.tv_name_5;
      TextView tvName5 = ViewBindings.findChildViewById(rootView, id);
      if (tvName5 == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root. Any other root type throws ClassCastException here,
      // after every lookup has already succeeded.
      return new ItemCategoryChoiceBinding((LinearLayout) rootView, circleCountView1,
          circleCountView2, circleCountView3, circleCountView4, circleCountView5, ivIcon1, ivIcon2,
          ivIcon3, ivIcon4, ivIcon5, llItem1, llItem2, llItem3, llItem4, llItem5, rvChildList,
          tvName1, tvName2, tvName3, tvName4, tvName5);
    }
    // id holds the value set just before the failing lookup, and getResourceName gives it in
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
