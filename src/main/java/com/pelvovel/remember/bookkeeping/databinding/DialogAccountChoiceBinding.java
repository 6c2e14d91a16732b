/*
 * Binds the dialog_account_choice layout, whose LinearLayout root holds a title text view and a
 * RecyclerView list. Each inflate overload builds the view tree and hands it to bind, which checks
 * that both children exist before building the binding. The root is exposed twice, through getRoot
 * and through llItem, which point to the same view.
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

public final class DialogAccountChoiceBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Same object as rootView; bind takes it from the root rather than from a child lookup.
     */
    @NonNull
    public final LinearLayout llItem;

    @NonNull
    public final RecyclerView rvList;

    @NonNull
    public final TextView tvTitle;

    private DialogAccountChoiceBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llItem, @NonNull RecyclerView rvList, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.llItem = llItem;
        this.rvList = rvList;
        this.tvTitle = tvTitle;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogAccountChoiceBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root is returned detached and without parent-derived layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogAccountChoiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_account_choice, parent, false);
        // When attachToParent is true, parent must be non-null or addView is called on null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogAccountChoiceBinding bind(@NonNull View rootView) {
        int id;
        // id always holds the id of the lookup in progress; rv_list is checked before tv_title, so
        // when both are absent the message names rv_list.
        missingId:
        {
            // This cast runs before any lookup, so a root of another type fails with
            // ClassCastException before the missing-view checks are reached.
            LinearLayout llItem = (LinearLayout) rootView;
            id = R.id.rv_list;
            RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
            if (rvList == null) {
                break missingId;
            }
            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }
            return new DialogAccountChoiceBinding((LinearLayout) rootView, llItem, rvList, tvTitle);
        }
        // Reached only through a break, with id naming the first view that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
