/*
 * Shows the first trip from ViewsContainer.tripInfoList as a header plus an expandable list of
 * employees, and sends map marker actions to the list adapter by employee ID. populateData
 * rebuilds mListTripsModel and empPosition from the shared trip list, then showTripData builds a
 * new adapter over the first trip's rows and fills the header; this runs when the view is created
 * and on each RouteListUpdate that asks for a refresh. The fragment registers with the EventBus in
 * onResume and unregisters in onDestroy, handling RouteListUpdate, InfoWindowClick, ExpandGroup
 * and DisableBtnsOperation, and posting security, slider, direction and escort feedback events.
 * For shift type "A" a panel for the first employee, with call, OTP and no-show buttons, is shown,
 * and disableOperation greys those buttons out.
 */
package com.obnovo.views;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obnovo.R;
import com.obnovo.model.ConstVariableIC;
import com.obnovo.model.DisableBtnsOperation;
import com.obnovo.model.EmplTripDetails;
import com.obnovo.model.EscortFeedbackEvent;
import com.obnovo.model.ExpandGroup;
import com.obnovo.model.HeaderModel;
import com.obnovo.model.InfoWindowClick;
import com.obnovo.model.MapDirectionEvent;
import com.obnovo.model.RouteListUpdate;
import com.obnovo.model.SectionsModel;
import com.obnovo.model.SecurityShowEvent;
import com.obnovo.model.SliderPanelState;
import com.obnovo.model.TripInfo;
import com.obnovo.model.TripsModel;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.views.adapters.ExpandableListAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class TripDetails extends Fragment {

	private Context context;	
	
	private RelativeLayout tripHeaderLayout;
	private TextView tripID;
	private TextView tripDateAndTime;
	private TextView tripDirection;
	private TextView pickordropAddress;
	private TextView empSize;
	
	
	/**
	 * One TripsModel per TripInfo, appended in the same order as the shared trip list, so index i
	 * here matches index i there.
	 */
	private ArrayList<TripsModel> mListTripsModel = null;
	private ExpandableListView mExpandableList = null;    
    private ExpandableListAdapter mExpandableListAdapter = null;   
   
    /**
     * Employee ID as text to row index as text, filled for the first trip only, since the adapter
     * shows only that trip.
     */
    private HashMap<String, String> empPosition = null;
    
    private Button btnCall;
    private Button btnOTP;
    private Button btnNoShow;
    
    
    private RelativeLayout tripAtdisposalLayer;
    private ImageView atdisposalEmpIcon;
    private TextView atdisposalEmpName;
    
    private CommonSharedPreferences preferenceManger;
    /**
     * elapsedRealtime in milliseconds of the last accepted NAVIGATION tap; 0 means none has been
     * accepted yet.
     */
    private long lastClickTime = 0;
	
	/**
	 * Creates the list, map and preference helper before onCreateView, because populateData
	 * returns early while either collection is null.
	 */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		this.context = activity;
		preferenceManger = new  CommonSharedPreferences(activity);
		mListTripsModel = new  ArrayList<TripsModel>();
		empPosition = new HashMap<String, String>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_trip_details, container, false);
		
		tripHeaderLayout = (RelativeLayout)rootView.findViewById(R.id.layer_info);
		tripID = (TextView)rootView.findViewById(R.id.trip_id);
		tripDateAndTime = (TextView)rootView.findViewById(R.id.date_and_time);
		tripDirection = (TextView)rootView.findViewById(R.id.pickordropLabel);
		pickordropAddress = (TextView)rootView.findViewById(R.id.pickordropAddress);
		empSize = (TextView)rootView.findViewById(R.id.emptotal);
		
		empSize.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// Tapping the employee count asks, through the bus, for the slider panel to be set
				// to the open state.
				EventBus.getDefault().post(new SliderPanelState(true));	
			}
		});
		
		mExpandableList = (ExpandableListView)rootView.findViewById(R.id.expandable_lis);     
		
		tripAtdisposalLayer = (RelativeLayout)rootView.findViewById(R.id.layer_atdisposal_emp);
		atdisposalEmpIcon = (ImageView)rootView.findViewById(R.id.icon_gender); 
		atdisposalEmpName = (TextView)rootView.findViewById(R.id.txt_emp_name);
		btnCall = (Button)rootView.findViewById(R.id.btn_call);
		btnOTP = (Button)rootView.findViewById(R.id.btn_otp);
		btnNoShow = (Button)rootView.findViewById(R.id.btn_notboarded);
		
		// Runs after every view is looked up, since populateData ends in showTripData, which
		// writes to these views.
		populateData();
		
		return rootView;
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs each time the fragment returns to the foreground while unregistration
		// happens only in onDestroy, so without this check the same subscriber would be registered
		// again.
		if (!EventBus.getDefault().isRegistered(this)) {
    		EventBus.getDefault().register(this);
    	}
	    // Re-posts the security state and rebuilds the adapter and header on every resume, picking
	    // up any change to the shared trip list.
	    showCaptureSecurity();
	    showTripData();
    }

    @Override
    public void onDetach() {
        super.onDetach();      
    }
    
	@Override
	public void onDestroy() {
		// Unregistering here rather than in onPause keeps events arriving while the fragment is
		// paused but not destroyed.
		if (EventBus.getDefault().isRegistered(this)) {			
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}	
	
	 private void showCaptureSecurity(){
		// Reads the first trip's capture-security flag: "Y" in any case posts
		// SecurityShowEvent(true), any other value or null posts false, and nothing is posted when
		// there are no trips.
		int size = ViewsContainer.tripInfoList.getTripInofList().size();
			if(ViewsContainer.tripInfoList.getTripInofList() == null || size == 0){
				return;
			}
	    	String capturedValue = ViewsContainer.tripInfoList.getTripInofList().get(0).getCaptureSecurity();
	    	if(capturedValue != null && "Y".equalsIgnoreCase(capturedValue)){
	    		EventBus.getDefault().post(new SecurityShowEvent(true));
			}else{
				EventBus.getDefault().post(new SecurityShowEvent(false));
			}
	 }

	/**
	 * Acts only when the event asks for an adapter update; it rebuilds the rows, then posts the
	 * same security state that showCaptureSecurity would.
	 */
	public void onEvent(RouteListUpdate routeListUpdate){
	    if(routeListUpdate != null){
	        if(routeListUpdate.isNotifyAdapterForUpdate() == true){
	            populateData();
	            // populateData has already returned without change for an empty list; this check
	            // stops the get(0) below.
	            if(ViewsContainer.tripInfoList.getTripInofList().size() == 0){
	                return;
	            }
	            
	            String capturedValue = ViewsContainer.tripInfoList.getTripInofList().get(0).getCaptureSecurity();
	        	if(capturedValue != null && "Y".equalsIgnoreCase(capturedValue)){
	        		EventBus.getDefault().post(new SecurityShowEvent(true));
				}else{
					EventBus.getDefault().post(new SecurityShowEvent(false));
				}
	            
	        }
	    }
	}
	
	
	/**
	 * The event's type selects the action, and its ID text carries comma-separated fields parsed
	 * below.
	 */
	public void onEvent(InfoWindowClick infoWindowClick){		
		
		if(infoWindowClick != null){
			String empFields = infoWindowClick.getEmpId();
			// The first comma-separated field is the employee ID. NAVIGATION also needs a second
			// field for the GPS text and a third for the address, and is ignored without them.
			String[] separated = empFields.split(",");
			String empId = separated[0].trim();
			
			// A blank first field becomes "0"; for example ",x,y" gives "0", which maps to a row
			// only if an employee has the ID "0", and otherwise -1 is passed to the adapter.
			if(empId == null || empId.length() == 0){
				empId = "0";
			}
			
			switch (infoWindowClick.getType()) {
			case "CALL":
				onCallclick(empId);
				break;
			case "REACHED":
				onReachedclick(empId);
				break;
			case "OTP":
				onOTPclick(empId);
				break;
			case "NO SHOW":
				onNoShowclick(empId);
				break;
			case "NAVIGATION":				
				 // Ignore repeated taps within one second
				 if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
					 return;
				 }
				 // The window starts even when the tap below ends up posting nothing.
				 lastClickTime = SystemClock.elapsedRealtime();
				 
				 // For "E12,g,a" the direction event gets "g" and "a"; any fields after the third
				 // are dropped.
				 separated = infoWindowClick.getEmpId().split(",");
				 if(separated.length < 3){
					 return;
				 }
				 String gpsCoodinates = separated[1].trim();
				 String address = separated[2].trim();
				 
				 // Posts only when both trimmed fields are non-empty; "E12, ,a" posts nothing.
				 if(gpsCoodinates != null && gpsCoodinates.length() > 0 && address != null && address.length() > 0){
					 EventBus.getDefault().post(new MapDirectionEvent(gpsCoodinates, address));
				 }
				break;
			default:
				break;
			}
		}
		
	}

	/**
	 * Expands the row at the event's position and scrolls to it.
	 */
	public void onEvent(ExpandGroup expandGroup){
		if(expandGroup != null){
			int position = expandGroup.getPosition();
			expandListViewForIndex(position);
		}		
	}
	
	/**
	 * Like the call, reached and no-show handlers, this turns the ID into a row index with
	 * getEmpPosition and hands that index to the adapter, which gets -1 for an unknown ID; the log
	 * line appears only when modeofdev is "Y".
	 */
	private void onOTPclick(String empId){
		
		if (ConstVariableIC.modeofdev.equals("Y")) {
			Log.e("OTP", "EmpId : " + empId);
		}
		
		if(mExpandableListAdapter != null){	
			mExpandableListAdapter.onOTPClick(getEmpPosition(empId));
		}
		
	}
	
	private void onNoShowclick(String empId){
		
		if (ConstVariableIC.modeofdev.equals("Y")) {
		   Log.e("NoShow", "EmpId : " + empId);
		}
		
		if(mExpandableListAdapter != null){
			mExpandableListAdapter.onNoShowClick(getEmpPosition(empId));
		}
		
	}
	
	private void onReachedclick(String empId){
		
	   if (ConstVariableIC.modeofdev.equals("Y")) {
			Log.e("Reached", "EmpId : " + empId);
		}
		
		if(mExpandableListAdapter != null){	
			mExpandableListAdapter.onReachedClick(getEmpPosition(empId));
		}
		
	}	
	
	private void onCallclick(String empId){
		
		  if (ConstVariableIC.modeofdev.equals("Y")) {
	       Log.e("Call", "EmpId : " + empId);
		  }
		
		 if(mExpandableListAdapter != null){	
				mExpandableListAdapter.onCallClick(getEmpPosition(empId));
			}
	}
	
	/**
	 * Redraws the current adapter; does nothing until showTripData has created one.
	 */
	public void notifyListAdapter(){
		if(mExpandableListAdapter != null){
			mExpandableListAdapter.notifyDataSetChanged();
		}
		if (ConstVariableIC.modeofdev.equals("Y")) {
			 Log.e("Emp Data Populate", "NotifyDataSetChanged");
		}
	}
	
	/**
	 * Returns the row index for an employee ID as recorded by populateData, or -1 when the ID
	 * or the map is null or the ID is not in the map.
	 */
	public int getEmpPosition(String empId){
		if(empId != null && empPosition != null && empPosition.containsKey(empId)){
		   // Row indexes are stored as text by populateData, so "3" is parsed back to 3.
		   return Integer.valueOf(empPosition.get(empId));
		}
		return -1;
	}
	
	
	private void expandListViewForIndex(final int position) {  
		
		if(mExpandableList != null){
		   // The scroll is posted to run on a later pass of the UI thread, after the expandGroup
		   // call below has been applied.
		   mExpandableList.post(new Runnable() {         
			@Override
			public void run() {
				mExpandableList.smoothScrollToPosition(position);                    
			}
		   });
		   mExpandableList.expandGroup(position);
		}
		
		  if (ConstVariableIC.modeofdev.equals("Y")) {
			  Log.e("Emp Data Populate", "ExpandListViewForIndex " +position);
		  }
	}
	
	
	
	/**
	 * Rebuilds the row models for every trip from the shared list, then refreshes the view and
	 * checks for pending escort feedback.
	 */
	private void populateData(){
		 if (ConstVariableIC.modeofdev.equals("Y")) {
			 Log.e("Emp Data Populate", "Entered");
		 }
		 ArrayList<TripInfo> tripInofList = ViewsContainer.tripInfoList.getTripInofList(); 
		 int tripSize = tripInofList.size();
		 
		 // An empty trip list returns here, leaving the previous rows, positions and adapter as
		 // they were.
		 if(mListTripsModel == null || tripSize == 0 || empPosition == null){
			 return;
		 }
		 
		 // Both are cleared so a refresh replaces the old rows instead of appending duplicates.
		 mListTripsModel.clear();
		 empPosition.clear();
		 
		 for (int i = 0; i < tripSize; i++) {
			 
			TripInfo tripInfo = tripInofList.get(i);  
			JSONArray escortFB = tripInfo.getEscortFeedback();
			String isValidated = tripInfo.getEscortFeedbackValidated();
			String routeNo = tripInfo.getRouteNo();
			ArrayList<HeaderModel> listHeaders = new ArrayList<HeaderModel>();
			ArrayList<EmplTripDetails> emplList = tripInfo.getEmplTripDetailsArrayList();
			int empSize = emplList.size();
					
			for (int j = 0; j < empSize; j++){
				EmplTripDetails empDetails = emplList.get(j);
				// Only employees marked "YES" as security carry the trip's escort feedback.
				if("YES".equalsIgnoreCase(empDetails.getIsSecurity())){
					empDetails.setEscortFB(escortFB);
				}
				
				HeaderModel headerModel = new HeaderModel();
				// Gender "F" in any case gets the female logo; every other value is recorded as
				// "M".
				if(empDetails.getGender().equalsIgnoreCase("F")){
					headerModel.setGender("F");
					headerModel.setLogoId(R.drawable.female);
				}else{
					headerModel.setGender("M");
					headerModel.setLogoId(R.drawable.male);
				}
				headerModel.setsShift_Type(tripInfo.getShiftType());
				headerModel.setTripStartTime(tripInfo.getTrip_start_time());
				headerModel.setTripEndTime(tripInfo.getTrip_end_time());
				headerModel.setMedicalimageStatus(empDetails.getMED_EMP());
				headerModel.setIsSecurityStatus(empDetails.getIsSecurity());
				
				// This maps the employee ID, as text, to its row index. Lookups by ID from map
				// clicks rely on it, and act on the adapter, which holds the first trip only.
				if(i == 0){
					empPosition.put(""+empDetails.getEmp_ID(), ""+j);
				}
				// For j = 1, name "N", display flag "YES" and ID "E7", the header reads "2. N ( E7
				// )".
				String empIdSuffix = "YES".equalsIgnoreCase(empDetails.getDisplayEmpId())?" ( " + empDetails.getEmp_ID() +" )":"";
				headerModel.setHeader((j+1) +". " + empDetails.getName()+empIdSuffix);
				// For shift type "A" the header shows the address instead, and an employee with
				// status "1" or "2" disables the action buttons.
				if("A".equalsIgnoreCase(tripInfo.getShiftType())){
					headerModel.setHeader((j+1) +".  " + empDetails.getAddress());
					String status = empDetails.getEmp_Status();
					if("1".equals(status) || "2".equals(status)){
					   disableOperation();
					}
				}
				headerModel.setEmployeestatus(empDetails.getEmp_Status());
				// The driver name field holds pickup time and area joined by "~", such as
				// "08:30~Area".
				headerModel.setDriverName(empDetails.getPickup_time() + "~" + empDetails.getArea());
				
				// Non-security employees always get "N"; security employees get the trip's
				// validated flag, which checkForToShowSecurityFeedBack reads.
				String escFbValidated = "N";
				if("YES".equalsIgnoreCase(empDetails.getIsSecurity())){
				  escFbValidated = isValidated;
				}
				
				ArrayList<SectionsModel>  sectionsList = new  ArrayList<SectionsModel>();
				sectionsList.add(new SectionsModel(empDetails.getName(), empDetails.getAddress(),
						empDetails.getGps_co_ordinates(),empDetails.getEmp_ID(), 
						empDetails.getPickup_time(), empDetails.getEmp_Status(), empDetails.getCalling_status(),
						empDetails.getSempmobnumber(), empDetails.getMED_EMP(),empDetails.getOtpMode(), 
						empDetails.getHideNavigateBtn(), empDetails.getRateMode(), empDetails.getRating(),
						empDetails.getEscortFB(), escFbValidated, empDetails.getDisplayEmpId(), empDetails.getShiftType(),
						empDetails.getIs2Otp(), empDetails.getDisplayReached()));
				
				headerModel.setListSection(sectionsList);					
				listHeaders.add(headerModel);
			}
			
			TripsModel tripsModel = new TripsModel(routeNo, listHeaders);				
			mListTripsModel.add(tripsModel);
		 }
		 
		 // showTripData creates a fresh adapter first, so the notify call that follows acts on the
		 // new one.
		 showTripData();
		 notifyListAdapter();
		 checkForToShowSecurityFeedBack();
	}
	
	/**
	 * Posts an EscortFeedbackEvent for each employee with status "1", security "YES", non-empty
	 * feedback and a validated flag of "N" in any case.
	 */
	private void checkForToShowSecurityFeedBack(){		
		int tripSize = ViewsContainer.tripInfoList.getTripInofList().size();
		 
		 if(tripSize == 0 || mListTripsModel == null){
			 return;
		 }
		
		 for(int i = 0; i < mListTripsModel.size(); i++){
			 TripsModel tripsModel = mListTripsModel.get(i);
			 for(int j = 0; j < tripsModel.getListDetails().size(); j++){
				 HeaderModel headerModel = tripsModel.getListDetails().get(j);				 
				 for(int k = 0; k < headerModel.getListSection().size(); k++){
					 SectionsModel sectionsModel = headerModel.getListSection().get(k);
					 String empStatus = headerModel.getEmployeestatus();
					 String isSecurity = headerModel.getIsSecurityStatus();
					 JSONArray escortFB = sectionsModel.getEscortFeedBack();					 
					 if("1".equals(empStatus) && "YES".equalsIgnoreCase(isSecurity) && 
							 escortFB != null && escortFB.length() > 0 &&
					   "N".equalsIgnoreCase(sectionsModel.getEscortFeedBackValidated())){
						 // Index i picks the matching TripInfo because populateData adds one
						 // TripsModel per trip in list order.
						 String routeNo = ViewsContainer.tripInfoList.getTripInofList().get(i).getRouteNo();
						 EventBus.getDefault().post(
		                		new EscortFeedbackEvent(j, sectionsModel.getEscortFeedBack(),routeNo,sectionsModel.getEmployeeID()));
						 // This break only ends the section loop. Each header holds exactly one
						 // section, built in populateData, so one event is posted for every
						 // matching employee across all trips. Here j is the row within that
						 // employee's own trip.
						 break;
					 }
				 }
			 }
		 }
	}
	
	
	/**
	 * Each guard returns silently; past them a new adapter over the first trip's rows replaces any
	 * earlier one.
	 */
	private void showTripData(){
		
		if(getActivity() == null){
			return;
		}
		
		if(mExpandableList == null){
			return;
		}
		
		if(ViewsContainer.tripInfoList.getTripInofList() == null || 
				ViewsContainer.tripInfoList.getTripInofList().size() == 0){
			return ;
		}
		
		if(mListTripsModel == null){
			return ;
		}
		
		if(mExpandableList == null){
			return ;
		}
		
		ArrayList<HeaderModel> listHeaders = mListTripsModel.get(0).getListDetails();
		
		if(listHeaders == null || listHeaders.size() == 0){
			return;
		}
		
		mExpandableListAdapter = new ExpandableListAdapter(getActivity().getBaseContext(), listHeaders);   
        mExpandableList.setAdapter(mExpandableListAdapter);
		
		if(tripID != null){
		   tripID.setText(ViewsContainer.tripInfoList.getTripInofList().get(0).getRouteNo());
		}	
		
		if(tripDateAndTime != null){
		   tripDateAndTime.setText(ViewsContainer.tripInfoList.getTripInofList().get(0).getTrip_start_time());
		}
		
		// Only "P" means pickup; every other shift type, "A" included, is labelled Drop.
		String direction = "P".equalsIgnoreCase(ViewsContainer.tripInfoList.getTripInofList().get(0).getShiftType()) ? "Pickup" : "Drop";
		
		
		if(tripDirection != null){
		   tripDirection.setText("Direction : "+ direction);
		}
		
		if(pickordropAddress != null){
		   pickordropAddress.setText("Location : "+ ViewsContainer.tripInfoList.getTripInofList().get(0).getTripLocation());
		}
		
		// 11 is the length of "Location : "; a 45-character location gives 56, which falls in the
		// 51 to 100 band of setTripHeaderLayout.
		setTripHeaderLayout(ViewsContainer.tripInfoList.getTripInofList().get(0).getTripLocation().length()+11);
		
		if(empSize != null){
		   empSize.setText(""+ViewsContainer.tripInfoList.getTripInofList().get(0).getEmplTripDetailsArrayList().size());
		}
		
		// For shift type "A" the header reads "From :" and the panel shows the first employee of
		// the first trip.
		if("A".equalsIgnoreCase(
				ViewsContainer.tripInfoList.getTripInofList().get(0).getShiftType())){
			
			if(pickordropAddress != null){
			   pickordropAddress.setText("From : "+ ViewsContainer.tripInfoList.getTripInofList().get(0).getTripLocation());
			}
			
			if(tripAtdisposalLayer != null){
			   tripAtdisposalLayer.setVisibility(View.VISIBLE);	
			   empSize.setCompoundDrawablesWithIntrinsicBounds(R.drawable.locs_32,0, 0, 0);
			   
			   String gender = ViewsContainer.tripInfoList.getTripInofList().get(0).getEmplTripDetailsArrayList().get(0).getGender();
			   if ("M".equalsIgnoreCase(gender)) {
				   atdisposalEmpIcon.setBackgroundResource(R.drawable.male);	
			   } else if ("F".equalsIgnoreCase(gender)) {
				   atdisposalEmpIcon.setBackgroundResource(R.drawable.female);
			   }
			   
			   String name = ViewsContainer.tripInfoList.getTripInofList().get(0).getEmplTripDetailsArrayList().get(0).getName();
			   final String id = ViewsContainer.tripInfoList.getTripInofList().get(0).getEmplTripDetailsArrayList().get(0).getEmp_ID();
			   
			   // The ID is appended as "name (id)" unless the display flag is "NO" in any case.
			   String displayEmpId = "NO".equalsIgnoreCase(ViewsContainer.tripInfoList.getTripInofList().get(0).getEmplTripDetailsArrayList().get(0).getDisplayEmpId())?name+"":name+" ("+id+")";
			   atdisposalEmpName.setText(displayEmpId);			   			  
			   final String calling_status = ViewsContainer.tripInfoList.getTripInofList().get(0).getEmplTripDetailsArrayList().get(0).getCalling_status();
			   
			   // The call button shows for a calling status of "yes" or "api" in any case;
			   // INVISIBLE otherwise keeps its space in the layout.
			   if (calling_status.equalsIgnoreCase("yes")
						|| calling_status.equalsIgnoreCase("api")) {					
					btnCall.setVisibility(View.VISIBLE);
					btnCall.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							onCallclick(id);
						}
					});
				} else {
					btnCall.setVisibility(View.INVISIBLE);
				}
			   
			   btnOTP.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View view) {
						onOTPclick(id);
					}
				});
			   
			   btnNoShow.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View view) {
						onNoShowclick(id);
					}
				});
			   
			   
			}
			
			// Reads the first row's section: "NOOTP" relabels the OTP button, and a boarded
			// employee or status "2" disables the buttons.
			SectionsModel section = mListTripsModel.get(0).getListDetails().get(0).getListSection().get(0);
			if("NOOTP".equalsIgnoreCase(section.getOtpMode())){
				btnOTP.setText("BOARDED");
			}
			if(section.isBoarded()){
				disableOperation();
			}
			if(section.getEmp_status().equals("2")){
				disableOperation();
			}
			
			
		}else{
			if(tripAtdisposalLayer != null){
			   tripAtdisposalLayer.setVisibility(View.GONE);
			}
		}
		
		
		if(preferenceManger != null){
			// A vehicle type of "truck" hides the employee count while keeping its space.
			if("truck".equalsIgnoreCase(preferenceManger.getVehicleType())){
				empSize.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	/**
	 * Disables the buttons only when the event's flag is true.
	 */
	public void onEvent(DisableBtnsOperation disableBtnsOperation){
		if(disableBtnsOperation != null){
			if(disableBtnsOperation.getIsDisable() == true){
				disableOperation();
			}
		}
	}

	
	public void disableOperation(){
		// Acts only when all three buttons are bound, making each unclickable, disabled and drawn
		// with the disabled background.
		if(btnOTP != null && btnNoShow != null && btnCall != null){
			
			btnOTP.setClickable(false);
			btnOTP.setEnabled(false);
			btnOTP.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_bg_disabled));
			btnNoShow.setClickable(false);
			btnNoShow.setEnabled(false);
			btnNoShow.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_bg_disabled));
			btnCall.setClickable(false);
			btnCall.setEnabled(false);
			btnCall.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_bg_disabled));
			
		}
	}
	
    
    // Sets the header height in dp according to the length of the location text
    private void setTripHeaderLayout(int length) {
		
		if(tripHeaderLayout == null){
			return;
		}
		
		// Density converts dp to pixels and adding 0.5 rounds to nearest; at density 1.33, 110 dp
		// gives 146.3 + 0.5, stored as 146.
		final float scale = getActivity().getResources().getDisplayMetrics().density;
		
		// Bands of 50 characters pick 110, 120, 132, 142 or 160 dp; a length of 0 or less leaves
		// the height unchanged, which showTripData never passes since it adds 11.
		if(length > 0 && length <= 50){
			tripHeaderLayout.getLayoutParams().height = (int) ((110 * scale) + 0.5f);
		}else if(length > 50 && length <= 100 ){
			tripHeaderLayout.getLayoutParams().height = (int) ((120 * scale) + 0.5f);
		}else if(length > 100 && length <= 150 ){
			tripHeaderLayout.getLayoutParams().height = (int) ((132 * scale) + 0.5f);
		}else if(length > 150 && length <= 200 ){
			tripHeaderLayout.getLayoutParams().height = (int) ((142 * scale) + 0.5f);
		}else if(length > 200){
			tripHeaderLayout.getLayoutParams().height = (int) ((160 * scale) + 0.5f);
		}
		
	}
    
}
