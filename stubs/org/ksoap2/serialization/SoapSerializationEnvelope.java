/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (served by no registry here): getResponse() gives
 * the result element of the answer, as ws.java reads it.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The first property of the method's answer element, for .NET its MethodResult. */
    public Object getResponse() {
        if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).getPropertyCount() == 0) return null;
        return ((SoapObject) bodyIn).getProperty(0);
    }
}
