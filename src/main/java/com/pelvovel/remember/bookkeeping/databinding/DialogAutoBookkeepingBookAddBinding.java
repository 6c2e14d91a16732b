/*
 * Binds the dialog_auto_bookkeeping_book_add layout: a LinearLayout root holding an EditText for
 * the book name, cancel and save text views, and a title. Either inflate overload creates the view
 * tree and passes it to bind, which looks up the four children in a fixed order and throws on the
 * first one absent. llContent is not a separate child but the root view itself.
 */
package com.pelvovel.remember.bookkeeping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovel.remember.bookkeeping.R;

public final class DialogAutoBookkeepingBookAddBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EditText etBookName;

    /**
     * The same view as rootView, assigned in bind from the root.
     */
    @NonNull
    public final LinearLayout llContent;

    @NonNull
    public final TextView tvCancel;

    @NonNull
    public final TextView tvSave;

    @NonNull
    public final TextView tvTitle;

    private DialogAutoBookkeepingBookAddBinding(@NonNull LinearLayout rootView, @NonNull EditText etBookName, @NonNull LinearLayout llContent, @NonNull TextView tvCancel, @NonNull TextView tvSave, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.etBookName = etBookName;
        this.llContent = llContent;
        this.tvCancel = tvCancel;
        this.tvSave = tvSave;
        this.tvTitle = tvTitle;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogAutoBookkeepingBookAddBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent, so the returned root is detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogAutoBookkeepingBookAddBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_auto_bookkeeping_book_add, parent, false);
        // attachToParent true with a null parent calls addView on null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogAutoBookkeepingBookAddBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in the order et_book_name, tv_cancel, tv_save, tv_title, and id tracks the
        // current one; with tv_save and tv_title both absent, the message names tv_save.
        missingId:
        {
            id = R.id.et_book_name;
            EditText etBookName = ViewBindings.findChildViewById(rootView, id);
            if (etBookName == null) {
                break missingId;
            }
            // The cast comes after the et_book_name check, so a root missing that EditText reports
            // the missing id even if the root is not a LinearLayout; with the EditText present, a
            // wrong root type throws ClassCastException here.
            LinearLayout llContent = (LinearLayout) rootView;
            id = R.id.tv_cancel;
            TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvCancel == null) {
                break missingId;
            }
            id = R.id.tv_save;
            TextView tvSave = ViewBindings.findChildViewById(rootView, id);
            if (tvSave == null) {
                break missingId;
            }
            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }
            return new DialogAutoBookkeepingBookAddBinding((LinearLayout) rootView, etBookName, llContent, tvCancel, tvSave, tvTitle);
        }
        // id here is the one whose lookup returned null just before the break.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
