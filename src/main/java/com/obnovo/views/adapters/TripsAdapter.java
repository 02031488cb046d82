/*
 * Drives an ExpandableListView in which each group is a TripInfo shown by route number with a
 * start button. Each child is one EmplTripDetails from that trip's list, showing name, employee
 * id, address and pickup time. Counts, items and views all read listModel by position, so
 * getChildrenCount and getChildView agree only while each trip's details list stays unchanged
 * between calls. Views are recycled through HeaderHolder and SectionHolder objects kept as tags.
 */
package com.obnovo.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovo.R;
import com.obnovo.model.EmplTripDetails;
import com.obnovo.model.TripInfo;

import java.util.ArrayList;

public class TripsAdapter extends BaseExpandableListAdapter {

    private ArrayList<TripInfo> listModel;

    public TripsAdapter(Context context, ArrayList<TripInfo> listModel){
        this.listModel = listModel;
    }

    public int getGroupCount() {
        return listModel.size();
    }

    public int getChildrenCount(int groupPosition) {
        // The count comes straight from the trip's details list, so a trip with an empty list
        // shows as a group with no children.
        return listModel.get(groupPosition).getEmplTripDetailsArrayList().size();
    }

    public Object getGroup(int groupPosition) {
        return listModel.get(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return listModel.get(groupPosition).getEmplTripDetailsArrayList().get(childPosition);
    }

    /**
     * Ids are plain positions, which is why hasStableIds below returns false.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * A child id is unique only within its group; for example, the first child of every group has
     * id 0.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Inflates trips_heading on first use and otherwise reuses the tagged HeaderHolder, then
     * rebinds the route number and the click handler.
     */
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trips_heading,parent, false);
            holder.tripID = (TextView) convertView.findViewById(R.id.tv_tripId);
            holder.startBtn = (ImageView) convertView.findViewById(R.id.btnStart);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        holder.tripID.setText(listModel.get(groupPosition).getRouteNo());
        // Moves the button to the top of its parent's drawing order so sibling views in the header
        // do not draw over it.
        holder.startBtn.bringToFront();
        // The listener is replaced on each bind, so a recycled header reports the group it now
        // shows. For group 2 the toast reads "Start 2".
        holder.startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(parent.getContext(),"Start "+groupPosition,Toast.LENGTH_SHORT).show();
            }
        });
        return convertView;
    }

    /**
     * Uses the same inflate-or-reuse scheme as the group view, with trips_child and SectionHolder.
     */
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SectionHolder holder;
        if (convertView == null) {
            holder = new SectionHolder();
            convertView =LayoutInflater.from(parent.getContext()).inflate(R.layout.trips_child,parent,false);
            holder.txtEmpname = (TextView) convertView.findViewById(R.id.tv_empname);
            holder.txtEmpId = (TextView) convertView.findViewById(R.id.tv_empid);
            holder.txtAddress = (TextView) convertView.findViewById(R.id.tv_address);
            holder.txtPickUptime = (TextView) convertView.findViewById(R.id.tv_pickuptime);
            convertView.setTag(holder);
        } else {
            holder = (SectionHolder) convertView.getTag();
        }
        // Each setter fetches the child again by both indices, and all four fields come from the
        // same EmplTripDetails.
        holder.txtEmpname.setText(listModel.get(groupPosition).getEmplTripDetailsArrayList().get(childPosition).getName());
        holder.txtAddress.setText(listModel.get(groupPosition).getEmplTripDetailsArrayList().get(childPosition).getAddress());
        holder.txtPickUptime.setText(listModel.get(groupPosition).getEmplTripDetailsArrayList().get(childPosition).getPickup_time());
        holder.txtEmpId.setText(listModel.get(groupPosition).getEmplTripDetailsArrayList().get(childPosition).getEmp_ID());

        return convertView;
    }

    /**
     * Returning true lets the list deliver click events for child rows.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    static class HeaderHolder{
        TextView tripID;
        ImageView startBtn;
    }

    static class SectionHolder {
        TextView txtEmpname;
        TextView txtEmpId;
        TextView txtPickUptime;
        TextView txtAddress;
    }
}
