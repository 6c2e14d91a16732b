/*
 * Binds the dialog_category_choice layout, a LinearLayout root holding one RecyclerView. With only
 * one required child, bind uses a single check and throws in place instead of breaking out of a
 * labeled block. The root is exposed both by getRoot and as llItem.
 */
package com.pelvovel.remember.bookkeeping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovel.remember.bookkeeping.R;

public final class DialogCategoryChoiceBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * The same view as rootView, taken from the root in bind.
     */
    @NonNull
    public final LinearLayout llItem;

    @NonNull
    public final RecyclerView rvList;

    private DialogCategoryChoiceBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llItem, @NonNull RecyclerView rvList) {
        this.rootView = rootView;
        this.llItem = llItem;
        this.rvList = rvList;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogCategoryChoiceBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent, so the inflated root is detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogCategoryChoiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_category_choice, parent, false);
        // parent must be non-null when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogCategoryChoiceBinding bind(@NonNull View rootView) {
        // This cast runs first, so a root that is not a LinearLayout throws ClassCastException
        // before rv_list is checked.
        LinearLayout llItem = (LinearLayout) rootView;

        int id = R.id.rv_list;
        RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
        // A missing list is reported by resource name, such as the name for R.id.rv_list.
        if (rvList == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new DialogCategoryChoiceBinding((LinearLayout) rootView, llItem, rvList);
    }
}
