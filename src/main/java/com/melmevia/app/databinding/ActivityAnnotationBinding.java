/*
 * Holds typed references to the views of the annotation screen layout, so callers need not look
 * each one up. Either inflate overload loads the layout and hands its root to bind. bind finds the
 * empty view, progress bar, list and toolbar under that root and throws if any of them is absent.
 * The resulting object exposes those views as final fields beside the root returned by getRoot.
 */
package com.melmevia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melmevia.app.R;

public final class ActivityAnnotationBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final RecyclerView recyclerView;
    public final LinearLayout emptyView;
    public final ProgressBar progressBar;
    public final Toolbar toolbar;

    private ActivityAnnotationBinding(
            @NonNull LinearLayout rootView,
            @NonNull RecyclerView recyclerView,
            @NonNull LinearLayout emptyView,
            @NonNull ProgressBar progressBar,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        this.progressBar = progressBar;
        this.toolbar = toolbar;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAnnotationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAnnotationBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent,
                                                    boolean attachToParent) {
        // The parent is passed only so the inflater can build layout params for the root, and
        // attaching is done separately below; attachToParent true with a null parent therefore
        // throws at addView.
        View root = inflater.inflate(R.layout.activity_annotation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAnnotationBinding bind(@NonNull View rootView) {
        // Each lookup first stores its ID in id, so when a nested check fails, id still names the
        // first missing view; with emptyView and progressBar found but recyclerView absent, the
        // message names the recyclerView resource.
        int id = R.id.emptyView;
        LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
        if (emptyView != null) {
            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar != null) {
                id = R.id.recyclerView;
                RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                if (recyclerView != null) {
                    id = R.id.toolbar;
                    Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                    if (toolbar != null) {
                        // The root is cast only after all four children are found; a root that is
                        // not a LinearLayout throws ClassCastException here.
                        return new ActivityAnnotationBinding(
                                (LinearLayout) rootView,
                                recyclerView,
                                emptyView,
                                progressBar,
                                toolbar);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
