/*
 * Shows a fixed array of drawable ids as square ImageViews and tracks one selected position. A
 * click stores the position and rebinds the old and new items, so only the new one carries the
 * selected background. It then tells the selected-index listener and the index-changed listener,
 * in that order. setSelectedIndexChangedListener must be called before the first click.
 */
package com.elvalia.beautylib;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Adapter over drawable resource ids (the filter thumbnails), one square ImageView per item. The
 * selected item gets the selected background colour.
 */
public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {
    private final int[] items;
    private final RecyclerAdapterIndexChangedListener indexChangedListener;
    private SelectedIndexChangedListener selectedIndexChangedListener;
    private final int bgColorRes;
    private final int selectedColorRes;
    private final int itemSize;
    /**
     * Starts at 0, so the first item shows as selected before any click.
     */
    private int selectedIndex;

    /**
     * The last argument is not used; it stands where MyRecyclerView takes its enabled flag.
     */
    public MyRecyclerViewAdapter(int[] items, RecyclerAdapterIndexChangedListener listener, int bgColorRes,
                                 int selectedColorRes, int itemSize, boolean enabled) {
        this.items = items;
        this.indexChangedListener = listener;
        this.bgColorRes = bgColorRes;
        this.selectedColorRes = selectedColorRes;
        this.itemSize = itemSize;
    }

    public void setSelectedIndexChangedListener(SelectedIndexChangedListener listener) {
        selectedIndexChangedListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The 4 px padding lets the background colour show as a frame around the image.
        view.setPadding(4, 4, 4, 4);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // The holder reports NO_POSITION when it has no current place in the adapter, and
                // such a click is dropped.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                int old = selectedIndex;
                selectedIndex = position;
                // Notifying both rebinds the old item with bgColorRes and the new one with
                // selectedColorRes. Clicking the item already selected notifies it twice, with no
                // visible change.
                notifyItemChanged(old);
                notifyItemChanged(position);
                // Same order as MyRecyclerView: the index is stored first, then the change is applied.
                selectedIndexChangedListener.selectedIndexChanged(position);
                indexChangedListener.onIndexChanged(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        view.setImageResource(items[position]);
        // The background depends only on selectedIndex, so a recycled view always gets the right
        // colour.
        view.setBackgroundResource(position == selectedIndex ? selectedColorRes : bgColorRes);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface RecyclerAdapterIndexChangedListener {
        void onIndexChanged(int index);
    }

    public interface SelectedIndexChangedListener {
        void selectedIndexChanged(int index);
    }
}
