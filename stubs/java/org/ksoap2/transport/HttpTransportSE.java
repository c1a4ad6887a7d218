// Stand-in for org.ksoap2.transport.HttpTransportSE (ksoap2-android, not served here; only
// Utility.XMLPostMethod uses it). A small SOAP 1.1 client: POSTs the envelope's XML to the URL with
// Content-Type text/xml and a SOAPAction header, and reads the reply into the envelope.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {
    private static final int TIMEOUT_MS = 20000;
    private final String mUrl;
    /** Set by the caller; this stand-in keeps no request or response dumps. */
    public boolean debug;

    public HttpTransportSE(String url) {
        mUrl = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        if (!(envelope instanceof SoapSerializationEnvelope)) {
            throw new IOException("only SoapSerializationEnvelope is supported");
        }
        SoapSerializationEnvelope lEnv = (SoapSerializationEnvelope) envelope;
        byte[] lRequest = lEnv.toXml().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection lConn = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            lConn.setConnectTimeout(TIMEOUT_MS);
            lConn.setReadTimeout(TIMEOUT_MS);
            lConn.setDoOutput(true);
            lConn.setRequestMethod("POST");
            lConn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            lConn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            lConn.setFixedLengthStreamingMode(lRequest.length);
            OutputStream lOut = lConn.getOutputStream();
            lOut.write(lRequest);
            lOut.close();

            int lCode = lConn.getResponseCode();
            InputStream lIn = lCode >= 400 ? lConn.getErrorStream() : lConn.getInputStream();
            if (lIn == null) {
                throw new IOException("HTTP " + lCode);
            }
            ByteArrayOutputStream lBuf = new ByteArrayOutputStream();
            byte[] lChunk = new byte[4096];
            for (int n; (n = lIn.read(lChunk)) != -1; ) {
                lBuf.write(lChunk, 0, n);
            }
            lIn.close();
            try {
                lEnv.parse(new ByteArrayInputStream(lBuf.toByteArray()));
            } catch (IOException e) {
                // A SOAP fault or a non-SOAP error page: report the fault text, else the status.
                if (lCode >= 400 && !String.valueOf(e.getMessage()).startsWith("SOAP fault")) {
                    throw new IOException("HTTP " + lCode, e);
                }
                throw e;
            }
        } finally {
            lConn.disconnect();
        }
    }
}
