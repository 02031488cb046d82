/*
 * Shows a log of recorded device events in a ListView, one row per ToolDeveloperModel. Each row
 * joins the model's time stamp, event type, coordinates, speed, battery, charging and network
 * fields into three lines of text in the Quicksand bold font. Rows are reused through a
 * MyViewHolder kept in each view's tag.
 */
package com.obnovo.views.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnovo.R;
import com.obnovo.model.ToolDeveloperModel;

import java.util.ArrayList;

public class ToolDeveloperAdapter extends BaseAdapter {

        // Declare Variables
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<ToolDeveloperModel> myList = new ArrayList<ToolDeveloperModel>();
        private Typeface fontQuicksandBold;

        public ToolDeveloperAdapter(Context context,
                                    ArrayList<ToolDeveloperModel> myList) {
            this.myList = myList;
            this.context = context;
            inflater = LayoutInflater.from(context);
            // The font file is loaded from assets once here and applied to every row, instead of
            // being loaded on each bind.
            fontQuicksandBold = Typeface.createFromAsset(context.getAssets(),"fonts/Quicksand-Bold.otf");
        }

        private class MyViewHolder {
            TextView data;

            public MyViewHolder(View item) {
                data = (TextView) item.findViewById(R.id.data);
            }

        }

        @Override
        public int getCount() {
            return myList.size();
        }

        @Override
        public String getItem(int position) {
            return myList.get(position).toString();
        }

        @Override
        public long getItemId(int position) {
            // Ids come from each model's hashCode, so equal hash codes give equal ids.
            return myList.get(position).hashCode();

        }

        @Override
        public int getViewTypeCount() {
            // Declares one view type per item, or one type when the list is empty, because
            // ListView rejects a count below one. For example, three items report 3.
            return myList.size() > 0 ? getCount() : 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Every in-range position maps to type 0, so all rows share one recycling pool
            // whatever getViewTypeCount declares.
            return position < myList.size() ? 0 : position;
        }



        @Override
        public View getView(final int position, View view, ViewGroup parent) {
        MyViewHolder holder = null;

        // Inflate the view only when it is needed
        if (view == null) {
            view = inflater.inflate(R.layout.item_tool_developer, parent, false);
            holder = new MyViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MyViewHolder) view.getTag();
        }

        // Guards the lookup below so an empty list does not throw. In that case the row is
        // returned with whatever text it already held.
        if(myList.size()!=0) {
            final ToolDeveloperModel item = myList.get(position);
            holder.data.setTypeface(fontQuicksandBold);
            holder.data.setText(item.TimeStamp + "  " + item.EventType + "\nLat: " + item.XVal + "  Lng: " + item.YVal
                    + "\nSpeed: " + item.VehicleSpeed + "  Battery: " + item.BatteryStatus
                    + "  Charging: " + item.isCharging + "  Network: " + item.NetworkStatus);
        }


        return view;
    }
}
