// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE: POSTs the envelope with
// java.net.HttpURLConnection and the SOAPAction header, and hands the reply to the envelope.
// Network errors reach the caller as the real java.net exceptions.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    private static final int TIMEOUT_MS = 20000;

    public boolean debug;
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = envelope.write().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
        connection.setFixedLengthStreamingMode(request.length);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(request);
        } finally {
            out.close();
        }

        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String reply = in == null ? "" : readAll(in);
        try {
            envelope.parse(reply);
        } catch (IOException e) {
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            throw e;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
