/*
 * Gives the main screen typed access to its search box, file list and empty placeholder, to the
 * multi-select bar with its count text and three buttons, and to the add button. inflate loads the
 * layout and passes the root to bind. bind looks up each of the nine children in turn and builds
 * the binding only when all of them are present; otherwise it throws an exception naming the first
 * absent view. Callers then read the public final fields, and getRoot returns the root.
 */
package com.melmevia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melmevia.app.R;

public final class ActivityMainBinding implements ViewBinding {
    private final CoordinatorLayout rootView;
    public final SearchView searchView;
    public final RecyclerView recyclerView;
    public final LinearLayout emptyView;
    public final LinearLayout multiSelectBar;
    public final TextView tvSelectCount;
    public final Button btnCancelSelect;
    public final Button btnSelectAll;
    public final Button btnDeleteSelected;
    public final ImageButton btnAdd;

    private ActivityMainBinding(
            @NonNull CoordinatorLayout rootView,
            @NonNull SearchView searchView,
            @NonNull RecyclerView recyclerView,
            @NonNull LinearLayout emptyView,
            @NonNull LinearLayout multiSelectBar,
            @NonNull TextView tvSelectCount,
            @NonNull Button btnCancelSelect,
            @NonNull Button btnSelectAll,
            @NonNull Button btnDeleteSelected,
            @NonNull ImageButton btnAdd) {
        this.rootView = rootView;
        this.searchView = searchView;
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        this.multiSelectBar = multiSelectBar;
        this.tvSelectCount = tvSelectCount;
        this.btnCancelSelect = btnCancelSelect;
        this.btnSelectAll = btnSelectAll;
        this.btnDeleteSelected = btnDeleteSelected;
        this.btnAdd = btnAdd;
    }

    @NonNull
    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, layout params on the root element are not applied, and the root stays
        // detached until the caller adds it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // Inflates without attaching, so the parent only supplies layout params; attachToParent
        // true then needs a non-null parent, or addView throws.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Lookups run in ID-name order, not field order. id is reassigned before each lookup, so
        // after a failed check it still names the missing view; with btnAdd present and
        // btnCancelSelect absent, the message carries btnCancelSelect's resource name and no later
        // view is searched for.
        int id = R.id.btnAdd;
        ImageButton btnAdd = ViewBindings.findChildViewById(rootView, id);
        if (btnAdd != null) {
            id = R.id.btnCancelSelect;
            Button btnCancelSelect = ViewBindings.findChildViewById(rootView, id);
            if (btnCancelSelect != null) {
                id = R.id.btnDeleteSelected;
                Button btnDeleteSelected = ViewBindings.findChildViewById(rootView, id);
                if (btnDeleteSelected != null) {
                    id = R.id.btnSelectAll;
                    Button btnSelectAll = ViewBindings.findChildViewById(rootView, id);
                    if (btnSelectAll != null) {
                        id = R.id.emptyView;
                        LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
                        if (emptyView != null) {
                            id = R.id.multiSelectBar;
                            LinearLayout multiSelectBar = ViewBindings.findChildViewById(rootView, id);
                            if (multiSelectBar != null) {
                                id = R.id.recyclerView;
                                RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                                if (recyclerView != null) {
                                    id = R.id.searchView;
                                    SearchView searchView = ViewBindings.findChildViewById(rootView, id);
                                    if (searchView != null) {
                                        id = R.id.tvSelectCount;
                                        TextView tvSelectCount = ViewBindings.findChildViewById(rootView, id);
                                        if (tvSelectCount != null) {
                                            // Arguments are matched by position. emptyView and
                                            // multiSelectBar are both LinearLayout, and the three
                                            // selection buttons are all Button, so a mixed-up
                                            // order here would still compile yet bind the wrong
                                            // views. The root cast runs only once every child is
                                            // found, and it throws ClassCastException if the root
                                            // is not a CoordinatorLayout.
                                            return new ActivityMainBinding(
                                                    (CoordinatorLayout) rootView,
                                                    searchView,
                                                    recyclerView,
                                                    emptyView,
                                                    multiSelectBar,
                                                    tvSelectCount,
                                                    btnCancelSelect,
                                                    btnSelectAll,
                                                    btnDeleteSelected,
                                                    btnAdd);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any check fails; getResourceName turns the stored integer into its
        // package:type/entry name for the message, and an ID with no matching resource would make
        // this call throw Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
