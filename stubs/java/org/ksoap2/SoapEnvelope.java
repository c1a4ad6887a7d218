// Stand-in for org.ksoap2.SoapEnvelope (ksoap2-android, not served here; only Utility.XMLPostMethod
// uses it). Holds the SOAP version constant and the outgoing/incoming bodies.
package org.ksoap2;

public class SoapEnvelope {
    /** SOAP 1.1, the only version this stand-in speaks. */
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Outgoing body (a SoapObject). */
    public Object bodyOut;
    /** Incoming result after a call: a SoapPrimitive or SoapObject. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }
}
