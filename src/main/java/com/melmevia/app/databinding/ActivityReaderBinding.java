/*
 * Binds the reader screen layout and exposes its content container, progress bar and toolbar as
 * typed fields. inflate loads the layout and calls bind. bind looks up the three children in a
 * fixed order and either builds the binding or throws an exception naming the first absent ID.
 */
package com.melmevia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melmevia.app.R;

public final class ActivityReaderBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final FrameLayout contentContainer;
    public final ProgressBar progressBar;
    public final Toolbar toolbar;

    private ActivityReaderBinding(
            @NonNull LinearLayout rootView,
            @NonNull FrameLayout contentContainer,
            @NonNull ProgressBar progressBar,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.contentContainer = contentContainer;
        this.progressBar = progressBar;
        this.toolbar = toolbar;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityReaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityReaderBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent,
                                                boolean attachToParent) {
        // The parent only supplies layout params here; attachToParent true then needs a non-null
        // parent, or addView throws.
        View root = inflater.inflate(R.layout.activity_reader, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityReaderBinding bind(@NonNull View rootView) {
        // Each lookup first stores its ID in id, and a failed check skips the rest; with
        // contentContainer present but progressBar absent, the exception names progressBar and
        // toolbar is never searched for.
        int id = R.id.contentContainer;
        FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
        if (contentContainer != null) {
            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar != null) {
                id = R.id.toolbar;
                Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                if (toolbar != null) {
                    // The root cast is deferred until all children are found, and it fails with
                    // ClassCastException if the root is not a LinearLayout.
                    return new ActivityReaderBinding(
                            (LinearLayout) rootView,
                            contentContainer,
                            progressBar,
                            toolbar);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
