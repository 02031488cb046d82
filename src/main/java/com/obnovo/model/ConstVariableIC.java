/*
 * Holds two shared, non-final static strings: a service URL and a mode flag. Any code can reassign
 * them at run time, and the change is then seen everywhere.
 */
package com.obnovo.model;

public class ConstVariableIC {

    public static String URL_changing = "http://tms-service.example/TMSClientDriverURL/Service.asmx";

    public static String modeofdev = "N";

}
