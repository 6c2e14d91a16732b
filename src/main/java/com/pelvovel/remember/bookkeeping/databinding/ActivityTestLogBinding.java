/*
 * Holds typed references to the views of the activity_test_log layout: a LinearLayout root with a
 * clear button and a data text view. Both inflate overloads build the view tree and end in bind,
 * and callers with an already inflated view can call bind directly. bind resolves each required
 * child once, so the public fields are fixed for the binding's whole life.
 */
package com.pelvovel.remember.bookkeeping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovel.remember.bookkeeping.R;

public final class ActivityTestLogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnClear;

    @NonNull
    public final TextView tvData;

    private ActivityTestLogBinding(@NonNull LinearLayout rootView, @NonNull Button btnClear, @NonNull TextView tvData) {
        this.rootView = rootView;
        this.btnClear = btnClear;
        this.tvData = tvData;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attaching, so the root gets no parent-derived layout params
     * and is returned detached.
     */
    @NonNull
    public static ActivityTestLogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTestLogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // False is passed here even when attaching, so a non-null parent only supplies layout
        // params and the actual attach is done by addView below.
        View root = inflater.inflate(R.layout.activity_test_log, parent, false);
        // parent must be non-null whenever attachToParent is true, or addView is called on null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityTestLogBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so after a break out of this block it still names the view
        // that was not found; if only tv_data is absent, id is left at R.id.tv_data.
        missingId:
        {
            id = R.id.btn_clear;
            Button btnClear = ViewBindings.findChildViewById(rootView, id);
            if (btnClear == null) {
                break missingId;
            }
            id = R.id.tv_data;
            TextView tvData = ViewBindings.findChildViewById(rootView, id);
            if (tvData == null) {
                break missingId;
            }
            // The cast throws ClassCastException if the layout root is not a LinearLayout.
            return new ActivityTestLogBinding((LinearLayout) rootView, btnClear, tvData);
        }
        // The numeric id is turned into its resource name so the message names the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
