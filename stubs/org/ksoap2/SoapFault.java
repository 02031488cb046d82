// Stand-in for ksoap2's org.ksoap2.SoapFault: the SOAP Fault of a reply, thrown by getResponse().
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    private static final long serialVersionUID = 1L;

    public String faultcode;
    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
    }
}
