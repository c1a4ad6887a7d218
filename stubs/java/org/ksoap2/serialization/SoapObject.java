// Stand-in for org.ksoap2.serialization.SoapObject (ksoap2-android, not served here): an element
// with a namespace, a name and ordered named properties (the request body, or a complex result).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String mNamespace;
    private final String mName;
    final List<String> mPropNames = new ArrayList<>();
    final List<Object> mPropValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        mNamespace = namespace;
        mName = name;
    }

    public SoapObject addProperty(String name, Object value) {
        mPropNames.add(name);
        mPropValues.add(value);
        return this;
    }

    public String getNamespace() {
        return mNamespace;
    }

    public String getName() {
        return mName;
    }
}
