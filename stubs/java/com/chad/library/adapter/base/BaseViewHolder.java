// Stand-in for the BaseRecyclerViewAdapterHelper library: a ViewHolder with cached child
// lookups and chainable setters.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }

    public BaseViewHolder setText(int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    public BaseViewHolder setText(int id, int stringResId) {
        TextView view = getView(id);
        view.setText(stringResId);
        return this;
    }

    public BaseViewHolder setImageResource(int id, int drawableResId) {
        ImageView view = getView(id);
        view.setImageResource(drawableResId);
        return this;
    }

    public BaseViewHolder setChecked(int id, boolean checked) {
        // A view that is not Checkable throws ClassCastException here, while the library checks
        // instanceof Checkable and skips such a view.
        View view = getView(id);
        ((Checkable) view).setChecked(checked);
        return this;
    }
}
