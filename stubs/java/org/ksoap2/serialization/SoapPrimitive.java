// Stand-in for org.ksoap2.serialization.SoapPrimitive (ksoap2-android, not served here): a simple
// result element; toString() gives its text.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String mValue;

    public SoapPrimitive(String value) {
        mValue = value;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
