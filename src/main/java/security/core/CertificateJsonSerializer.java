/*
 * Gives certificate notes one shared way to turn an X509Certificate into JSON; subclasses still
 * implement JsonWritable themselves.
 */
package security.core;

import java.security.cert.X509Certificate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the report notes that write certificates.
 */
public abstract class CertificateJsonSerializer implements JsonWritable {

    /**
     * Subject, issuer, serial number and validity of one certificate.
     */
    public final JSONObject certificateToJson(X509Certificate certificate) throws JSONException {
        JSONObject json = new JSONObject();
        // getName gives the principal in its RFC 2253 string form.
        json.put("subject", certificate.getSubjectX500Principal().getName());
        json.put("issuer", certificate.getIssuerX500Principal().getName());
        // The serial is written in lowercase hex, so 255 becomes "ff".
        json.put("serialNumber", certificate.getSerialNumber().toString(16));
        json.put("notBefore", certificate.getNotBefore().getTime());
        // Both dates are written as milliseconds since the epoch.
        json.put("notAfter", certificate.getNotAfter().getTime());
        return json;
    }
}
