/*
 * Binds one file list card and exposes the file icon, name text and type text, with the card as
 * root. inflate loads the item layout and passes its root to bind. bind checks for each child in
 * turn and builds the binding only when all three exist; otherwise it throws an exception naming
 * the first missing ID.
 */
package com.melmevia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.melmevia.app.R;

public final class ItemFileBinding implements ViewBinding {
    private final MaterialCardView rootView;
    public final TextView tvFileName;
    public final TextView tvFileType;
    public final ImageView ivFileIcon;

    private ItemFileBinding(
            @NonNull MaterialCardView rootView,
            @NonNull TextView tvFileName,
            @NonNull TextView tvFileType,
            @NonNull ImageView ivFileIcon) {
        this.rootView = rootView;
        this.tvFileName = tvFileName;
        this.tvFileType = tvFileType;
        this.ivFileIcon = ivFileIcon;
    }

    @NonNull
    @Override
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemFileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemFileBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup parent,
                                          boolean attachToParent) {
        // The parent only supplies layout params for the card; when attachToParent is true it must
        // be non-null, or addView throws.
        View root = inflater.inflate(R.layout.item_file, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemFileBinding bind(@NonNull View rootView) {
        // Lookup order is icon, name, then type, and id names the view being sought; a missing
        // tvFileName is reported in the exception, and tvFileType is never looked up.
        int id = R.id.ivFileIcon;
        ImageView ivFileIcon = ViewBindings.findChildViewById(rootView, id);
        if (ivFileIcon != null) {
            id = R.id.tvFileName;
            TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
            if (tvFileName != null) {
                id = R.id.tvFileType;
                TextView tvFileType = ViewBindings.findChildViewById(rootView, id);
                if (tvFileType != null) {
                    // tvFileName and tvFileType share a type, so swapping them would compile but
                    // show the type where the name belongs; the root cast throws
                    // ClassCastException if the root is not a MaterialCardView.
                    return new ItemFileBinding(
                            (MaterialCardView) rootView,
                            tvFileName,
                            tvFileType,
                            ivFileIcon);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
