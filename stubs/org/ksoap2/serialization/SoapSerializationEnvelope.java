// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: writes the SoapObject
// with its properties as child elements and gives the reply's result.
package org.ksoap2.serialization;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the method element carries the namespace as default, so the parameters share it. */
    public boolean dotNet;
    /** No xsi:type attributes on the parameters. */
    public boolean implicitTypes;

    /** Registered type names by class: {namespace, name}. */
    private final Map<Class<?>, String[]> mappings = new HashMap<Class<?>, String[]>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
        mappings.put(clazz, new String[] {namespace, name});
    }

    /** The result's text as a SoapPrimitive (null when the reply had no result element). */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        return bodyIn;
    }

    @Override
    protected void writeBody(StringBuilder sb) {
        if (!(bodyOut instanceof SoapObject)) {
            return;
        }
        SoapObject object = (SoapObject) bodyOut;
        String ns = object.namespace == null ? "" : escape(object.namespace);
        String tag = dotNet ? object.name : "n0:" + object.name;
        sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(ns).append("\">");
        for (PropertyInfo p : object.properties) {
            sb.append('<').append(p.name);
            if (!implicitTypes) {
                writeType(sb, p);
            }
            if (p.value == null) {
                sb.append(" i:nil=\"true\" />");
            } else {
                sb.append('>').append(escape(p.value.toString())).append("</").append(p.name).append('>');
            }
        }
        sb.append("</").append(tag).append('>');
    }

    private void writeType(StringBuilder sb, PropertyInfo p) {
        Class<?> type = p.type instanceof Class ? (Class<?>) p.type : p.value == null ? String.class : p.value.getClass();
        String[] mapped = mappings.get(type);
        if (mapped != null && !xsd.equals(mapped[0])) {
            sb.append(" xmlns:t=\"").append(escape(mapped[0])).append("\" i:type=\"t:").append(mapped[1]).append('"');
            return;
        }
        String name = mapped != null ? mapped[1]
                : type == Integer.class ? "int"
                : type == Long.class ? "long"
                : type == Double.class ? "double"
                : type == Boolean.class ? "boolean" : "string";
        sb.append(" i:type=\"d:").append(name).append('"');
    }
}
