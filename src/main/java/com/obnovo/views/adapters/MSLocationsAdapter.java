package com.obnovo.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnovo.R;
import com.obnovo.model.AtLocationModel;

import java.util.ArrayList;

/**
 * Numbered list of locations. Each click reports the location type given at construction, which
 * lets a listener shared by several instances tell them apart.
 */
public class MSLocationsAdapter extends RecyclerView.Adapter<MSLocationsAdapter.ViewHolder> {

    private ArrayList<AtLocationModel> mData;
    private LayoutInflater mInflater;
    private MSLocationItemClickListener mClickListener;
    private String mLocationType;

    // data is passed into the constructor
    public MSLocationsAdapter(Context context, ArrayList<AtLocationModel> data, String locationType) {
        this.mInflater = LayoutInflater.from(context);
        // The list is kept by reference. Later changes by the caller show only after a notify
        // call.
        this.mData = data;
        this.mLocationType = locationType;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_ms_location, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Numbering is 1-based, so position 0 shows "1.".
        holder.tvIndex.setText((position+1) + ".");
        holder.tvLocation.setText(mData.get(position).getName());
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvIndex;
        TextView tvLocation;

        ViewHolder(View itemView) {
            super(itemView);
            tvIndex = itemView.findViewById(R.id.tvIndex);
            tvLocation = itemView.findViewById(R.id.tvLocation);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks are dropped until setClickListener is called. getAdapterPosition can be
            // NO_POSITION (-1) while a removal is pending layout, and that value is passed on
            // unchanged.
            if (mClickListener != null){
                mClickListener.onMSLocationItemClick(view, getAdapterPosition(), mLocationType);
            }
        }
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        // Returns the location's ID, not the name shown in the row.
        return mData.get(id).getID();
    }

    // allows clicks events to be caught
    public void setClickListener(MSLocationItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // callback for row click events
    public interface MSLocationItemClickListener {
        void onMSLocationItemClick(View view, int position, String locationType);
    }
}
