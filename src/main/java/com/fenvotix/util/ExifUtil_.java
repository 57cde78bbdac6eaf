/*
 * Lazily creates one ExifUtil_ bound to the application context and copies that context into the
 * inherited context field before handing it out.
 */
package com.fenvotix.util;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExifUtil_
    extends ExifUtil
{

    private static ExifUtil_ instance_;
    private Context context_;

    private ExifUtil_(Context context) {
        context_ = context;
    }

    /**
     * Only the first call's context is used; later arguments are ignored once the instance exists.
     */
    public static ExifUtil_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is swapped out for null during construction and restored
            // afterwards, so creating the singleton does not register with whatever notifier is
            // active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Holding the application context keeps the singleton from retaining an activity.
            instance_ = new ExifUtil_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }

}
