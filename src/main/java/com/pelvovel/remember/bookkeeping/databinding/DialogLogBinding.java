/*
 * Binds the dialog_log layout, whose root view is itself the RecyclerView, so bind does no child
 * lookups. rvList and getRoot return the same object.
 */
package com.pelvovel.remember.bookkeeping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.pelvovel.remember.bookkeeping.R;

public final class DialogLogBinding implements ViewBinding {
    @NonNull
    private final RecyclerView rootView;

    @NonNull
    public final RecyclerView rvList;

    private DialogLogBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView rvList) {
        this.rootView = rootView;
        this.rvList = rvList;
    }

    @NonNull
    @Override
    public RecyclerView getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogLogBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is used, so the returned list is detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogLogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_log, parent, false);
        // When attachToParent is true, parent must be non-null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogLogBinding bind(@NonNull View rootView) {
        // The only check bind makes: a null view throws with the parameter name as its message.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the layout root is not a RecyclerView.
        RecyclerView rvList = (RecyclerView) rootView;
        return new DialogLogBinding((RecyclerView) rootView, rvList);
    }
}
