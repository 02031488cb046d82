// Stand-in for ksoap2's org.ksoap2.serialization.SoapPrimitive: a text result of a reply.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.value = value == null ? "" : value;
    }

    @Override
    public String toString() {
        return value;
    }
}
