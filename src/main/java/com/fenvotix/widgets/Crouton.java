/*
 * Static shortcuts over the Crouton library that build a message with makeText and show it at
 * once, from either text or a string resource id. The overloads taking view_group_id pass the same
 * arguments to makeText as those without it. The clearing methods act on one activity's messages
 * or on all pending ones.
 */
package com.fenvotix.widgets;

import android.app.Activity;

import de.keyboardsurfer.android.widget.crouton.Style;

public class Crouton {

    public static void show(Activity activity, CharSequence msg, Style style) {
        de.keyboardsurfer.android.widget.crouton.Crouton.makeText(activity, msg, style).show();
    }

    public static void show(Activity activity, int message_id, Style style) {
        de.keyboardsurfer.android.widget.crouton.Crouton.makeText(activity, message_id, style).show();
    }

    public static void show(Activity activity, CharSequence msg, Style style, int view_group_id) {
        de.keyboardsurfer.android.widget.crouton.Crouton.makeText(activity, msg, style).show();
    }

    public static void show(Activity activity, int message_id, Style style, int view_group_id) {
        de.keyboardsurfer.android.widget.crouton.Crouton.makeText(activity, message_id, style).show();
    }


    public static void clearCroutonForActivity(Activity activity) {
        de.keyboardsurfer.android.widget.crouton.Crouton.clearCroutonsForActivity(activity);
    }

    public static void cancelAllCroutons() {
        de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
    }

}
