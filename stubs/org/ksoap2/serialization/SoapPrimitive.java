/*
 * Stand-in for ksoap2's SoapPrimitive (served by no registry here): the text of an element that
 * holds no other elements. ws.java compares it with plain strings, so it equals its text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof String || o instanceof SoapPrimitive) && value.equals(o.toString());
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
