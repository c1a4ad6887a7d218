// Stand-in for org.ksoap2.serialization.SoapPrimitive (ksoap2-android, not served here): a simple
// result element; toString() gives its text.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String mNamespace;
    private final String mName;
    private final String mValue;

    public SoapPrimitive(String namespace, String name, String value) {
        mNamespace = namespace;
        mName = name;
        mValue = value;
    }

    public String getNamespace() {
        return mNamespace;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
