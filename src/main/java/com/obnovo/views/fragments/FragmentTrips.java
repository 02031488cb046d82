/*
 * Lists the trips held in ViewsContainer.tripInfoList in an ExpandableListView built in code, with
 * a centred "NO TRIPS" text as its empty view. The fragment owns the trips list and passes that
 * same instance to TripsAdapter. showTrips therefore refills the list in place and notifies the
 * adapter, instead of handing over a new list. showTrips runs on every resume and, while the
 * fragment is resumed, on each RouteListUpdate that asks for it, moved to the UI thread. A host
 * activity that implements OnLogoChangeListener is called on each resume.
 */
package com.obnovo.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obnovo.model.RouteListUpdate;
import com.obnovo.model.TripInfo;
import com.obnovo.model.TripInfoList;
import com.obnovo.views.ViewsContainer;
import com.obnovo.views.adapters.TripsAdapter;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * Landing tab TRIPS: the current trips (ViewsContainer.tripInfoList, kept from the route list),
 * each with its employees, through TripsAdapter.
 */
public class FragmentTrips extends Fragment {

    /**
     * Implemented by the host activity and picked up in onAttach. onLogoChange is called after
     * every resume, once the trips have been refreshed.
     */
    public interface OnLogoChangeListener {
        void onLogoChange();

        void onClearData();
    }

    private OnLogoChangeListener onLogoChangeListener;
    /**
     * Final, and shared by reference with TripsAdapter. showTrips only clears it and adds to it,
     * so the adapter always sees the current contents.
     */
    private final ArrayList<TripInfo> trips = new ArrayList<TripInfo>();
    private TripsAdapter tripsAdapter;

    public static FragmentTrips newInstance() {
        return new FragmentTrips();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface is accepted; the listener stays null and
        // onResume skips the call.
        if (activity instanceof OnLogoChangeListener) {
            onLogoChangeListener = (OnLogoChangeListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        ExpandableListView listView = new ExpandableListView(getActivity());
        TextView noTrips = new TextView(getActivity());
        noTrips.setText("NO TRIPS");
        noTrips.setGravity(Gravity.CENTER);
        // The adapter exists only from here on, which is why showTrips does nothing before the
        // view is created.
        tripsAdapter = new TripsAdapter(getActivity(), trips);
        listView.setAdapter(tripsAdapter);
        // The list and the text fill the same FrameLayout. As the empty view, the text is shown
        // only while the adapter has no trips, and the list is hidden then.
        listView.setEmptyView(noTrips);
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(noTrips, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Route list changes posted while paused were missed, so the list is rebuilt on resume.
        showTrips();
        if (onLogoChangeListener != null) {
            onLogoChangeListener.onLogoChange();
        }
    }

    @Override
    public void onPause() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Cleared so that no callback reaches an activity the fragment has left.
        onLogoChangeListener = null;
        super.onDetach();
    }

    /**
     * Only updates flagged to notify the adapter rebuild the list, and only while an activity is
     * attached. The rebuild changes the adapter's data, so it runs on the UI thread.
     */
    public void onEvent(RouteListUpdate routeListUpdate) {
        Activity activity = getActivity();
        if (routeListUpdate != null && routeListUpdate.isNotifyAdapterForUpdate() && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTrips();
                }
            });
        }
    }

    private void showTrips() {
        if (tripsAdapter == null) {
            return;
        }
        trips.clear();
        TripInfoList tripInfoList = ViewsContainer.tripInfoList;
        // A missing list or a null trip list leaves the display empty, and the "NO TRIPS" text
        // shows.
        if (tripInfoList != null && tripInfoList.getTripInofList() != null) {
            for (TripInfo tripInfo : tripInfoList.getTripInofList()) {
                // Trips without an employee list are left out. For example, three trips with one
                // null employee list show two rows.
                if (tripInfo.getEmplTripDetailsArrayList() != null) {
                    trips.add(tripInfo);
                }
            }
        }
        // Both callers run on the UI thread, which the adapter needs when its data changes.
        tripsAdapter.notifyDataSetChanged();
    }
}
