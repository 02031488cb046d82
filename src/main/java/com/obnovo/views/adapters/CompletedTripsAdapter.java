/*
 * Shows one card per trip from a list the caller passes in, reusing the upcoming-trips row layout.
 * Each bind fills the route number, trip time, passenger count, a pickup or drop label, the from
 * and to addresses, and a security icon. It also removes the passenger-count icon when the stored
 * vehicle type is truck. The list is kept by reference, and this adapter has no method that
 * changes it.
 */
package com.obnovo.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnovo.R;
import com.obnovo.model.TripItem;
import com.obnovo.utils.CommonSharedPreferences;

import java.util.ArrayList;

public class CompletedTripsAdapter extends RecyclerView.Adapter<CompletedTripsAdapter.RcViewHolder> {

    private Context context;
    /**
     * Read on every bind to get the vehicle type.
     */
    private CommonSharedPreferences preferenceManager;
    private ArrayList<TripItem> tripData;

    public CompletedTripsAdapter(Context context, ArrayList<TripItem> tripData) {

        this.context = context;
        this.tripData = tripData;
        preferenceManager = new CommonSharedPreferences(this.context);
    }

    public static class RcViewHolder extends RecyclerView.ViewHolder {

        public TextView trip_id;
        public TextView date_and_time;
        public TextView emptotal;
        public TextView pickordropLabel;
        public TextView pickordropAddress;
        public ImageView imvSecurity;

        public RcViewHolder(View view) {
            super(view);
            trip_id = view.findViewById(R.id.trip_id);
            date_and_time = view.findViewById(R.id.date_and_time);
            emptotal = view.findViewById(R.id.emptotal);
            pickordropLabel = view.findViewById(R.id.pickordropLabel);
            pickordropAddress = view.findViewById(R.id.pickordropAddress);
            imvSecurity = view.findViewById(R.id.security);
        }
    }

    @Override
    public int getItemCount() {
        return tripData.size();
    }

    @NonNull
    @Override
    public RcViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upcoming_trips, parent, false);

        return new RcViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RcViewHolder holder, int position) {

        holder.trip_id.setText(tripData.get(position).getROUTENO());
        holder.date_and_time.setText(tripData.get(position).getTRIP_TIME());
        holder.emptotal.setText(tripData.get(position).getPAX());
        String shiftType = tripData.get(position).getSHIFTTYPE();
        String label;
        // SHIFTTYPE "P", in any case, gives "PICKUP"; anything else, null included, gives "DROP".
        if ("P".equalsIgnoreCase(shiftType)) {
            label = "PICKUP";
        } else {
            label = "DROP";
        }

        holder.pickordropLabel.setText(label);
        // Builds two lines; for example, TRIP_LOCATION "A" and TO_LOCATION "B" give "From : A" and
        // then "To : B".
        String location = "From : " + tripData.get(position).getTRIP_LOCATION() + "\nTo : " + tripData.get(position).getTO_LOCATION();
        holder.pickordropAddress.setText(location);
        // For a truck, all four compound drawables of the passenger count are cleared; for other
        // vehicle types this call is skipped.
        if (preferenceManager != null && "truck".equalsIgnoreCase(preferenceManager.getVehicleType())) {
            holder.emptotal.setCompoundDrawables(null, null, null, null);
        }

        String isSecurity = tripData.get(position).getIS_SECURITY();

        // Only "YES", in any case, shows the icon. Both branches set visibility, so a reused card
        // does not keep the previous trip's state.
        if ("YES".equalsIgnoreCase(isSecurity)) {
            holder.imvSecurity.setVisibility(View.VISIBLE);
        } else {
            holder.imvSecurity.setVisibility(View.GONE);
        }
    }


}
