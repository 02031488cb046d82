/*
 * Holds a type string and an employee ID, both set at construction and changeable through setters.
 */
package com.obnovo.model;

public class InfoWindowClick {

    private String type;
    private String empId;

    public InfoWindowClick(String type, String empId) {
        super();
        this.type = type;
        this.empId = empId;
    }

    public String getEmpId() {
        return empId;
    }

    public String getType() {
        return type;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
