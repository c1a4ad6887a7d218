// Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2-android, not served here;
// only Utility.XMLPostMethod uses it). Writes a SOAP 1.1 envelope around bodyOut (a SoapObject whose
// property values are written as text) and reads a response: the body's first element (the
// "...Response" wrapper); its first child element (the "...Result") is the response, a SoapPrimitive
// for a text element or a SoapObject for one with child elements. A wrapper with no child element
// is itself the SoapPrimitive. A SOAP Fault becomes an IOException.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the method element declares its namespace as the default namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The result read by the last call (SoapPrimitive or SoapObject). */
    public Object getResponse() {
        return bodyIn;
    }

    /** The request XML for bodyOut. */
    public String toXml() {
        StringBuilder lSb = new StringBuilder();
        lSb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV)
                .append("\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">")
                .append("<soap:Body>");
        if (bodyOut instanceof SoapObject) {
            writeObject(lSb, (SoapObject) bodyOut);
        }
        return lSb.append("</soap:Body></soap:Envelope>").toString();
    }

    private void writeObject(StringBuilder sb, SoapObject obj) {
        String lTag = dotNet ? obj.getName() : "n0:" + obj.getName();
        sb.append('<').append(lTag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(obj.getNamespace())).append("\">");
        for (int i = 0; i < obj.mPropNames.size(); i++) {
            String lName = obj.mPropNames.get(i);
            Object lValue = obj.mPropValues.get(i);
            if (lValue == null) {
                sb.append('<').append(lName).append(" xsi:nil=\"true\"/>");
            } else {
                sb.append('<').append(lName).append('>').append(escape(lValue.toString()))
                        .append("</").append(lName).append('>');
            }
        }
        sb.append("</").append(lTag).append('>');
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads a response envelope into bodyIn. */
    public void parse(InputStream in) throws IOException {
        Document lDoc;
        try {
            DocumentBuilderFactory lFactory = DocumentBuilderFactory.newInstance();
            lFactory.setNamespaceAware(true);
            lDoc = lFactory.newDocumentBuilder().parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad SOAP response: " + e.getMessage(), e);
        }
        Element lBody = firstChild(lDoc.getDocumentElement());
        while (lBody != null && !"Body".equals(lBody.getLocalName())) {
            lBody = nextSibling(lBody);
        }
        Element lWrapper = lBody == null ? null : firstChild(lBody);
        if (lWrapper == null) {
            throw new IOException("SOAP response without a body element");
        }
        if ("Fault".equals(lWrapper.getLocalName())) {
            Element lString = firstChild(lWrapper);
            while (lString != null && !"faultstring".equals(localName(lString))) {
                lString = nextSibling(lString);
            }
            throw new IOException("SOAP fault: " + (lString == null ? "" : lString.getTextContent()));
        }
        Element lResult = firstChild(lWrapper);
        bodyIn = read(lResult != null ? lResult : lWrapper);
    }

    private static Object read(Element el) {
        Element lChild = firstChild(el);
        if (lChild == null) {
            return new SoapPrimitive(el.getTextContent());
        }
        SoapObject lObj = new SoapObject(el.getNamespaceURI(), localName(el));
        for (; lChild != null; lChild = nextSibling(lChild)) {
            lObj.addProperty(localName(lChild), read(lChild));
        }
        return lObj;
    }

    private static String localName(Element el) {
        return el.getLocalName() != null ? el.getLocalName() : el.getTagName();
    }

    private static Element firstChild(Node n) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) return (Element) c;
        }
        return null;
    }

    private static Element nextSibling(Node n) {
        for (Node c = n.getNextSibling(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) return (Element) c;
        }
        return null;
    }
}
