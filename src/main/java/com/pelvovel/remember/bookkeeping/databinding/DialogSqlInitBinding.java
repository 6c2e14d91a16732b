/*
 * Binds the dialog_sql_init layout: a FrameLayout root with an ll_item container, a content text
 * view and a save text view. It has the same shape as the save-same-transaction binding without a
 * cancel view. The inflate overloads create the tree and call bind, which checks the three
 * children in order.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovel.remember.bookkeeping.R;

public final class DialogSqlInitBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LinearLayout llItem;

    @NonNull
    public final TextView tvSameContent;

    @NonNull
    public final TextView tvSave;

    private DialogSqlInitBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout llItem, @NonNull TextView tvSameContent, @NonNull TextView tvSave) {
        this.rootView = rootView;
        this.llItem = llItem;
        this.tvSameContent = tvSameContent;
        this.tvSave = tvSave;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogSqlInitBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, leaving the root detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogSqlInitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_sql_init, parent, false);
        // When attachToParent is true, parent must be non-null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogSqlInitBinding bind(@NonNull View rootView) {
        int id;
        // id is updated before each of the three lookups; if tv_same_content and tv_save are both
        // absent, the message names tv_same_content.
        missingId:
        {
            id = R.id.ll_item;
            LinearLayout llItem = ViewBindings.findChildViewById(rootView, id);
            if (llItem == null) {
                break missingId;
            }

            id = R.id.tv_same_content;
            TextView tvSameContent = ViewBindings.findChildViewById(rootView, id);
            if (tvSameContent == null) {
                break missingId;
            }

            id = R.id.tv_save;
            TextView tvSave = ViewBindings.findChildViewById(rootView, id);
            if (tvSave == null) {
                break missingId;
            }

            // The FrameLayout cast runs only after all three children are found and throws
            // ClassCastException for any other root type.
            return new DialogSqlInitBinding((FrameLayout) rootView, llItem, tvSameContent, tvSave);
        }
        // Reached only by a break, with id naming the first view that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
