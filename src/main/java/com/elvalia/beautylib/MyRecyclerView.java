/*
 * Adapter that shows one ColorCircle swatch per colour in colorList and tracks a single selected
 * index. A click clears the ring on the previously selected item if that item is laid out, rings
 * the clicked item, and reports the new index to both listeners. The RecyclerView reference comes
 * from onAttachedToRecyclerView, and the selected-index listener is used without a null check, so
 * both must be in place before a click, setSelectedIndex or setSelectedView. Views not on screen
 * pick up the right ring state when they are next bound.
 */
package com.elvalia.beautylib;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.seltafen.beautycamera.R;

public class MyRecyclerView extends RecyclerView.Adapter<MyRecyclerView.ViewHolder> implements View.OnClickListener{
    private static final String TAG = "Adapter";
    /**
     * setData swaps this array without notifying the RecyclerView, so the caller must trigger a
     * refresh.
     */
    public int[] colorList;

    RecyclerAdapterIndexChangedListener indexChangedListener;
    RecyclerView recyclerView;
    /**
     * Last view given the ring by setSelectedView or a click; a recycled view can later show a
     * different position.
     */
    View selectedView;
    private int selectedIndex;
    SelectedIndexChangedListener selectedIndexChangedListener;
    int itemSize = 100;
    boolean enabled = false;


    public MyRecyclerView(int[] colorList, RecyclerAdapterIndexChangedListener listener, int itemSize, boolean enabled){
        this.colorList = colorList;
        indexChangedListener = listener;
        this.itemSize = itemSize;
        this.enabled = enabled;
    }

    @Override
    public int getItemCount() {
        return colorList.length;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.setItem(colorList[position]);
        // Rebuilds the ring from selectedIndex on every bind, so a recycled view never keeps a
        // stale selection.
        holder.colorCircle.isSelected = selectedIndex == position;
        holder.colorCircle.invalidate();
    }

    @Override
    public void onClick(View v){
        int selectedListItem = recyclerView.getChildPosition(v);
        // Returns null when the old selection is not laid out, in which case its ring is cleared
        // when it is next bound.
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForPosition(selectedIndex);
        if( vh != null){
            // Relies on the item layout having a RelativeLayout root whose first child is the
            // ColorCircle.
            RelativeLayout rv = (RelativeLayout)vh.itemView;
            if(rv !=null){
                ((ColorCircle)rv.getChildAt(0)).isSelected = false;
                rv.getChildAt(0).invalidate();
            }
        }

        if (selectedView != null){
            Log.d(TAG, "selectedListItem " + selectedListItem);
        }
        Log.d(TAG, "selectedListItem "+selectedListItem);
        selectedIndex = selectedListItem;
        // The selected-index listener is notified before the rings are redrawn, and
        // indexChangedListener is notified afterwards, both with the same index.
        selectedIndexChangedListener.selectedIndexChanged(selectedIndex);
        RelativeLayout rl = (RelativeLayout)v;
        ((ColorCircle)rl.getChildAt(0)).isSelected = true;
        rl.getChildAt(0).invalidate();
        selectedView = v;
        Log.d(TAG, "onClick "+selectedListItem);
        indexChangedListener.onIndexChanged(selectedListItem);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root's layout parameters from XML are not
        // applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.beauty_viewitem, null);
        ViewHolder viewHolder = new ViewHolder(view);
        // The holder stores the listener, but clicks reach this adapter through
        // setOnClickListener(this).
        viewHolder.setRecyclerAdapterIndexChangedListener(indexChangedListener);
        view.setOnClickListener(this);
        return viewHolder;
    }

    public void setData(int[] colorList) {
        this.colorList = colorList;
    }

    /**
     * Updates the index and notifies, but redraws nothing; setSelectedView adds the visual update.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        selectedIndexChangedListener.selectedIndexChanged(selectedIndex);
    }

    public void setSelectedIndexChangedListener(SelectedIndexChangedListener listener) {
        selectedIndexChangedListener = listener;
    }

    /**
     * selectedIndex is the adapter index. The ring goes on that item's view when it is laid out;
     * otherwise it comes at bind time.
     */
    public void setSelectedView(int selectedIndex) {
        if(selectedView !=null){
            ((ColorCircle)((RelativeLayout)selectedView).getChildAt(0)).isSelected = false;
            ((RelativeLayout)selectedView).getChildAt(0).invalidate();
        }
        // findViewByPosition returns null when that position is not currently laid out.
        selectedView = recyclerView.getLayoutManager().findViewByPosition(selectedIndex);
        if( selectedView != null){
            ((ColorCircle)((RelativeLayout)selectedView).getChildAt(0)).isSelected = true;
            ((RelativeLayout)selectedView).getChildAt(0).invalidate();
        }

        // Notifies the listener even when no view was found, so the index and the listener stay in
        // step.
        setSelectedIndex(selectedIndex);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        private static final String TAG = "ViewHolder";
        public ColorCircle colorCircle;
        RecyclerAdapterIndexChangedListener indexChangedListener;

        public ViewHolder(View itemView) {
            super(itemView);
            // R.id.color_picker must be a ColorCircle, or this cast throws.
            colorCircle = (ColorCircle) itemView.findViewById(R.id.color_picker);
            if (colorCircle.fillPaint == null) {
                colorCircle.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }

        }

        public void setItem(int item) {
            // The int is an ARGB colour taken directly from colorList.
            colorCircle.fillPaint.setColor(item);
            colorCircle.invalidate();
        }

        public void setRecyclerAdapterIndexChangedListener(RecyclerAdapterIndexChangedListener listener) {
            indexChangedListener = listener;
        }
    }

    public interface RecyclerAdapterIndexChangedListener {
        public void onIndexChanged(int index);
    }

    public interface SelectedIndexChangedListener {
        public void selectedIndexChanged(int index);
    }

}
