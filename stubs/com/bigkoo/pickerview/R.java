/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by any registry):
 * small, called members only.
 */
package com.bigkoo.pickerview;

/**
 * The library's resource ids that the app names. Ids sit outside the app's 0x7f package and above
 * View.generateViewId()'s range; the window animation is a framework style that slides in from
 * the bottom.
 */
public final class R {

    private R() {
    }

    public static final class id {
        private id() {
        }

        /** The confirm button of a picker. */
        public static final int btnSubmit = 0x0b000001;
        /** The cancel button of a picker. */
        public static final int btnCancel = 0x0b000002;
    }

    public static final class style {
        private style() {
        }

        /** Window animations for bottom pickers. */
        public static final int picker_view_slide_anim = android.R.style.Animation_InputMethod;
    }
}
