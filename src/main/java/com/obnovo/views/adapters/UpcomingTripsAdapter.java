/*
 * Binds upcoming trips to RecyclerView cards showing route number, trip time, passenger count, a
 * PICKUP or DROP label, a from/to address line and a security icon. Each field comes from the
 * TripItem at the bound position. A single preference value, the vehicle type, decides whether the
 * passenger count keeps its icon. The CommonSharedPreferences instance is created once per adapter
 * and read on every bind.
 */
package com.obnovo.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnovo.R;
import com.obnovo.model.TripItem;
import com.obnovo.utils.CommonSharedPreferences;

import java.util.ArrayList;

public class UpcomingTripsAdapter extends RecyclerView.Adapter<UpcomingTripsAdapter.RcViewHolder> {
    private Context context;
    private ArrayList<TripItem> tripData;
    private CommonSharedPreferences preferenceManager;

    public UpcomingTripsAdapter(Context context, ArrayList<TripItem> tripData){
        this.context = context;
        this.tripData=tripData;
        preferenceManager = new CommonSharedPreferences(context);
    }

    public static class RcViewHolder extends RecyclerView.ViewHolder{

        public TextView trip_id;
        public TextView date_and_time;
        public TextView emptotal;
        public TextView pickordropLabel;
        public TextView pickordropAddress;
        public ImageView imvSecurity;
        public RcViewHolder(View itemView) {
            super(itemView);
            // Each view is looked up once per holder, and the holder reuses it on every later
            // bind.
            trip_id = (TextView)itemView.findViewById(R.id.trip_id);
            date_and_time = (TextView)itemView.findViewById(R.id.date_and_time);
            emptotal     = (TextView)itemView.findViewById(R.id.emptotal);
            pickordropLabel  = (TextView)itemView.findViewById(R.id.pickordropLabel);
            pickordropAddress  = (TextView)itemView.findViewById(R.id.pickordropAddress);
            imvSecurity  = (ImageView) itemView.findViewById(R.id.security);

        }
    }

    @Override
    public int getItemCount() {
        return tripData.size();
    }

    @Override
    public RcViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_upcoming_trips, parent, false);
        return new RcViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UpcomingTripsAdapter.RcViewHolder holder, int position) {
        holder.trip_id.setText(tripData.get(position).getROUTENO());
        holder.date_and_time.setText(tripData.get(position).getTRIP_TIME());
        holder.emptotal.setText(tripData.get(position).getPAX());
        // Only a shift type of "P", in either case, gives PICKUP. Anything else, including null,
        // gives DROP, because equalsIgnoreCase is called on the literal.
        String pickordrop = ("P".equalsIgnoreCase(tripData.get(position).getSHIFTTYPE()))?"PICKUP":"DROP";
        holder.pickordropLabel.setText(pickordrop);
        // Builds two lines: "From : " plus the trip location, a line break, then "To : " plus the
        // destination.
        holder.pickordropAddress.setText("From : "+tripData.get(position).getTRIP_LOCATION()+"\nTo : "+tripData.get(position).getTO_LOCATION());
        // For a vehicle type of "truck", in any case, all compound drawables are removed from the
        // passenger count, leaving only its text.
        if(preferenceManager!=null && "truck".equalsIgnoreCase(preferenceManager.getVehicleType())){
            holder.emptotal.setCompoundDrawables(null, null, null, null);
        }
        // Both branches set the visibility because holders are recycled. Without the GONE branch,
        // a row could keep the icon from a secured trip it showed earlier.
        if("YES".equalsIgnoreCase(tripData.get(position).getIS_SECURITY())){
            holder.imvSecurity.setVisibility(View.VISIBLE);
        }else{
            holder.imvSecurity.setVisibility(View.GONE);
        }
    }
}
