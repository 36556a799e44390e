/*
 * Binds one annotation list card and exposes its content text, date text and delete button along
 * with the card root. Either inflate overload loads the layout and defers to bind. bind requires
 * all three children and throws an exception naming the first one that is missing.
 */
package com.melmevia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.melmevia.app.R;

public final class ItemAnnotationBinding implements ViewBinding {
    private final MaterialCardView rootView;
    public final TextView tvContent;
    public final TextView tvDate;
    public final ImageButton btnDelete;

    private ItemAnnotationBinding(
            @NonNull MaterialCardView rootView,
            @NonNull TextView tvContent,
            @NonNull TextView tvDate,
            @NonNull ImageButton btnDelete) {
        this.rootView = rootView;
        this.tvContent = tvContent;
        this.tvDate = tvDate;
        this.btnDelete = btnDelete;
    }

    @NonNull
    @Override
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAnnotationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemAnnotationBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent,
                                                boolean attachToParent) {
        // The parent lets the inflater apply the card's layout params; the card is attached only
        // when attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.item_annotation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAnnotationBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress; a card without tvDate fails after btnDelete and
        // tvContent are found, and the message names tvDate.
        int id = R.id.btnDelete;
        ImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
        if (btnDelete != null) {
            id = R.id.tvContent;
            TextView tvContent = ViewBindings.findChildViewById(rootView, id);
            if (tvContent != null) {
                id = R.id.tvDate;
                TextView tvDate = ViewBindings.findChildViewById(rootView, id);
                if (tvDate != null) {
                    // tvContent and tvDate are both TextView, so their order here must match the
                    // constructor's parameters, or the texts would land in the wrong views with no
                    // compile error; a root that is not a MaterialCardView throws
                    // ClassCastException.
                    return new ItemAnnotationBinding(
                            (MaterialCardView) rootView,
                            tvContent,
                            tvDate,
                            btnDelete);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
