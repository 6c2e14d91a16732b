/*
 * Binds the dialog_save_same_transaction_notify layout: a FrameLayout root holding an ll_item
 * container, a content text view, and cancel and save text views. Each inflate overload builds the
 * tree and passes it to bind. bind looks up all four by id and fails on the first one absent. Here
 * llItem is a child found by id, not the root as in the choice dialogs.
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

public final class DialogSaveSameTransactionNotifyBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * A child looked up by R.id.ll_item, separate from the FrameLayout root.
     */
    @NonNull
    public final LinearLayout llItem;

    @NonNull
    public final TextView tvCancel;

    @NonNull
    public final TextView tvSameContent;

    @NonNull
    public final TextView tvSave;

    private DialogSaveSameTransactionNotifyBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout llItem, @NonNull TextView tvCancel, @NonNull TextView tvSameContent, @NonNull TextView tvSave) {
        this.rootView = rootView;
        this.llItem = llItem;
        this.tvCancel = tvCancel;
        this.tvSameContent = tvSameContent;
        this.tvSave = tvSave;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogSaveSameTransactionNotifyBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent, so the root is returned detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogSaveSameTransactionNotifyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_save_same_transaction_notify, parent, false);
        // parent must be non-null whenever attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogSaveSameTransactionNotifyBinding bind(@NonNull View rootView) {
        int id;
        // Order of checks is ll_item, tv_cancel, tv_same_content, tv_save, and id is set before
        // each; with tv_cancel and tv_save both missing, the message names tv_cancel.
        missingId:
        {
            id = R.id.ll_item;
            LinearLayout llItem = ViewBindings.findChildViewById(rootView, id);
            if (llItem == null) {
                break missingId;
            }
            id = R.id.tv_cancel;
            TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvCancel == null) {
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
            // The root cast happens only after all four views are found, so a non-FrameLayout root
            // throws ClassCastException only once every child exists.
            return new DialogSaveSameTransactionNotifyBinding((FrameLayout) rootView, llItem, tvCancel,
                    tvSameContent, tvSave);
        }
        // id is the lookup that returned null just before the break.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
