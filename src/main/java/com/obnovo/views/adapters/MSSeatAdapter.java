package com.obnovo.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnovo.R;
import com.obnovo.views.MetroShuttle;

/**
 * Seat count and state come from the static MetroShuttle.dataSeated, not from mData. mData is read
 * only by getItem.
 */
public class MSSeatAdapter extends RecyclerView.Adapter<MSSeatAdapter.ViewHolder> {

    private String[] mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    /**
     * mData stays null with this constructor, so getItem must not be used on such an instance.
     */
    public MSSeatAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    // data is passed into the constructor
    public MSSeatAdapter(Context context, String[] data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_ms_seat, parent, false);
        return new ViewHolder(view);
    }

    // binds the seat number and its occupancy image in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Seat labels are 1-based, so position 0 shows "1".
        holder.tvSeat.setText("" + (position+1));
        // "F" in any case shows the green seat. Any other value, null included, shows gray,
        // because equalsIgnoreCase on the literal returns false for null.
        if("F".equalsIgnoreCase(MetroShuttle.dataSeated.get(position))){
            holder.imSeat.setImageResource(R.drawable.car_seat_grn);
        }else {
            holder.imSeat.setImageResource(R.drawable.car_seat_gry);
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return MetroShuttle.dataSeated.size();
    }

    /**
     * The data lives in MetroShuttle.dataSeated, so call this after changing it to redraw the
     * seats.
     */
    public void refreshData(){
        notifyDataSetChanged();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvSeat;
        ImageView imSeat;

        ViewHolder(View itemView) {
            super(itemView);
            tvSeat = itemView.findViewById(R.id.tvSeat);
            imSeat = itemView.findViewById(R.id.imSeat);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        return mData[id];
    }

    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // callback for seat click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
