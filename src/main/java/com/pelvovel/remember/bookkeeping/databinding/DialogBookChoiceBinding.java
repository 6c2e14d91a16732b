/*
 * Binds the dialog_book_choice layout: a LinearLayout root with an add-book row (a
 * ConstraintLayout with an icon and a label), a title and a RecyclerView list. The inflate
 * overloads build the tree and call bind. bind looks up five children in a fixed order and fails
 * on the first one absent. llItem is the root itself rather than a child found by id.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovel.remember.bookkeeping.R;

public final class DialogBookChoiceBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ConstraintLayout clAddBook;

    @NonNull
    public final ImageView ivAddIcon;

    /**
     * Same object as rootView; bind assigns it from the root.
     */
    @NonNull
    public final LinearLayout llItem;

    @NonNull
    public final RecyclerView rvList;

    @NonNull
    public final TextView tvAddBook;

    @NonNull
    public final TextView tvTitle;

    private DialogBookChoiceBinding(@NonNull LinearLayout rootView, @NonNull ConstraintLayout clAddBook, @NonNull ImageView ivAddIcon, @NonNull LinearLayout llItem, @NonNull RecyclerView rvList, @NonNull TextView tvAddBook, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.clAddBook = clAddBook;
        this.ivAddIcon = ivAddIcon;
        this.llItem = llItem;
        this.rvList = rvList;
        this.tvAddBook = tvAddBook;
        this.tvTitle = tvTitle;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogBookChoiceBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is used, so the root comes back detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogBookChoiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_book_choice, parent, false);
        // parent must be non-null when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogBookChoiceBinding bind(@NonNull View rootView) {
        int id;
        // Children are checked in the order cl_add_book, iv_add_icon, rv_list, tv_add_book,
        // tv_title, with id updated before each; if the add icon and the title are both missing,
        // the message names iv_add_icon.
        missingId:
        {
            id = R.id.cl_add_book;
            ConstraintLayout clAddBook = ViewBindings.findChildViewById(rootView, id);
            if (clAddBook == null) {
                break missingId;
            }
            id = R.id.iv_add_icon;
            ImageView ivAddIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivAddIcon == null) {
                break missingId;
            }
            // The root cast runs only after the add row and its icon are found, so a root of the
            // wrong type throws ClassCastException here only when those two exist.
            LinearLayout llItem = (LinearLayout) rootView;
            id = R.id.rv_list;
            RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
            if (rvList == null) {
                break missingId;
            }
            id = R.id.tv_add_book;
            TextView tvAddBook = ViewBindings.findChildViewById(rootView, id);
            if (tvAddBook == null) {
                break missingId;
            }
            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }
            // The cast of rootView here matches the earlier one for llItem, so both fields refer
            // to the same LinearLayout.
            return new DialogBookChoiceBinding((LinearLayout) rootView, clAddBook, ivAddIcon, llItem, rvList, tvAddBook, tvTitle);
        }
        // id still holds the lookup that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
