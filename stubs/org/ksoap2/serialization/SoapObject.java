/*
 * Stand-in for ksoap2's SoapObject (served by no registry here): a named element with ordered
 * properties, each a SoapPrimitive, a nested SoapObject or a request value.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> nombres = new ArrayList<>();
    private final List<Object> valores = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        nombres.add(name);
        valores.add(value);
        return this;
    }

    public int getPropertyCount() {
        return valores.size();
    }

    public Object getProperty(int index) {
        return valores.get(index);
    }

    public String getPropertyName(int index) {
        return nombres.get(index);
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }
}
