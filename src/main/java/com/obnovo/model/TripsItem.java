/*
 * Groups a route ID with a list of nested EmployeeDetails entries. The constructor starts the list
 * empty, so getEmployee returns a usable list before any setter runs. The getter returns that same
 * list, so adding to it changes this item, and setEmployee swaps in the caller's list by
 * reference. EmployeeDetails is a static nested holder of four strings with plain accessors.
 */
package com.obnovo.model;

import java.util.ArrayList;

public class TripsItem {
	private ArrayList<EmployeeDetails> employee;
	private String routeId;
	public TripsItem(){
		employee = new ArrayList<EmployeeDetails>();
	}

	public ArrayList<EmployeeDetails> getEmployee(){
		return employee;
	}

	public String getRouteId(){
		return routeId;
	}

	public void setEmployee(ArrayList<EmployeeDetails> value){
		this.employee=value;
	}

	public void setRouteId(String value){
		this.routeId=value;
	}


	public static class EmployeeDetails{
		private String empAddress;
		private String empId;
		private String empName;
		private String pickupTime;

		public String getEmpAddress(){
			return empAddress;
		}

		public String getEmpId(){
			return empId;
		}

		public String getEmpName(){
			return empName;
		}

		public String getPickupTime(){
			return pickupTime;
		}

		public void setEmpAddress(String value){
			this.empAddress=value;
		}

		public void setEmpId(String value){
			this.empId=value;
		}

		public void setEmpName(String value){
			this.empName=value;
		}

		public void setPickupTime(String value){
			this.pickupTime=value;
		}
	}
}
