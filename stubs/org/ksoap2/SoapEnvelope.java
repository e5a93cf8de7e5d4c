/*
 * Stand-in for ksoap2's SoapEnvelope (the library is served by no registry here): a small working
 * replacement with only the members that ws.java calls. It writes the SOAP 1.1 envelope around the
 * request and reads the result element out of the answer.
 */
package org.ksoap2;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public Object bodyOut;
    public Object bodyIn;
    public boolean dotNet;

    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The request as a SOAP 1.1 envelope; with dotNet the method's namespace is the default one. */
    public String escribe() {
        SoapObject req = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
        String prefijo = dotNet ? "" : "n0:";
        sb.append('<').append(prefijo).append(req.getName())
                .append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escapa(req.getNamespace())).append("\">");
        for (int i = 0; i < req.getPropertyCount(); i++) {
            String nombre = req.getPropertyName(i);
            Object valor = req.getProperty(i);
            sb.append('<').append(prefijo).append(nombre).append('>')
                    .append(valor == null ? "" : escapa(valor.toString()))
                    .append("</").append(prefijo).append(nombre).append('>');
        }
        sb.append("</").append(prefijo).append(req.getName()).append("></v:Body></v:Envelope>");
        return sb.toString();
    }

    /** Reads the answer's body: its first element becomes bodyIn. */
    public void lee(Element envelope) {
        Element body = primerHijo(envelope);
        bodyIn = body == null ? null : convierte(primerHijo(body));
    }

    static Element primerHijo(Element e) {
        NodeList hijos = e.getChildNodes();
        for (int i = 0; i < hijos.getLength(); i++) {
            if (hijos.item(i).getNodeType() == Node.ELEMENT_NODE) return (Element) hijos.item(i);
        }
        return null;
    }

    /** An element with elements inside is a SoapObject, one without is a SoapPrimitive, a nil one is null. */
    static Object convierte(Element e) {
        if (e == null || "true".equals(e.getAttributeNS(XSI, "nil"))) return null;
        SoapObject obj = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        NodeList hijos = e.getChildNodes();
        for (int i = 0; i < hijos.getLength(); i++) {
            if (hijos.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Element hijo = (Element) hijos.item(i);
                obj.addProperty(hijo.getLocalName(), convierte(hijo));
            }
        }
        if (obj.getPropertyCount() == 0) return new SoapPrimitive(e.getNamespaceURI(), e.getLocalName(), e.getTextContent());
        return obj;
    }

    public static String escapa(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
