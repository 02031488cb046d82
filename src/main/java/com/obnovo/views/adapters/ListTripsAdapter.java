/*
 * Feeds a ListView with one row per trip, showing each trip's name in a CheckedTextView inflated
 * from row_listtrips. getView reuses rows through a ViewHolder kept in the row's tag, so the view
 * lookup runs only when a row is first inflated. clearData swaps in a fresh empty list, after
 * which getCount reports zero.
 */
package com.obnovo.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.obnovo.R;
import com.obnovo.model.HeaderModel;
import com.obnovo.model.TripsModel;

import java.util.ArrayList;

public class ListTripsAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<TripsModel> mListTripsModel;

    public ListTripsAdapter(Context context, ArrayList<TripsModel> listTripsModel) {
        mContext = context;
        mListTripsModel = listTripsModel;
    }

    @Override
    public int getCount() {
        return mListTripsModel.size();
    }

    @Override
    public Object getItem(int position) {
        return mListTripsModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    static class ViewHolder
    {
        CheckedTextView txtTitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder ;
        TripsModel tripsModel = mListTripsModel.get(position);

        // A null convertView means no row is available for reuse, so one is inflated and its
        // holder is stored as the tag for later binds.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_listtrips, parent, false);
            holder.txtTitle = (CheckedTextView) convertView.findViewById(R.id.txt_trips);
            convertView.setTag(holder);
        }else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.txtTitle.setText(tripsModel.getTripName());
        ArrayList<HeaderModel> listDetails= tripsModel.getListDetails();
        // get(0) throws IndexOutOfBoundsException when a trip has no detail entries, so every trip
        // bound here must carry at least one.
        HeaderModel headerModel = listDetails.get(0);

        return convertView;
    }

    public void clearData(){
        // Only the adapter's own reference changes; the list passed to the constructor keeps its
        // items.
        mListTripsModel = null;
        mListTripsModel = new ArrayList<TripsModel>();
    }
}
