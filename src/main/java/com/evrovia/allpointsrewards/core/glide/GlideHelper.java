/*
 * Hands out the app's GlideRequestManager for a context, activity or fragment by asking Glide for
 * the request manager bound to that scope and casting the result.
 */
package com.evrovia.allpointsrewards.core.glide;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/* Entry points that hand out the app's own request manager type. */
public final class GlideHelper {

    /**
     * The cast holds only when Glide builds GlideRequestManager instances; a plain RequestManager
     * here throws ClassCastException.
     */
    public static GlideRequestManager with(@NonNull Context context) {
        return (GlideRequestManager) Glide.with(context);
    }

    public static GlideRequestManager with(@NonNull FragmentActivity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }

    public static GlideRequestManager with(@NonNull Fragment fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }

}
