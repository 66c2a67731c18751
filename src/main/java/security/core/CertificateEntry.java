/*
 * Pairs a JSON key with an X509 certificate, and putInto writes the certificate's JSON form from
 * the inherited certificateToJson into a parent object under that key.
 */
package security.core;

import java.security.cert.X509Certificate;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificateEntry extends CertificateJsonSerializer {
    public final String key;
    public final X509Certificate certificate;

    public CertificateEntry(String key, X509Certificate certificate) {
        this.key = key;
        this.certificate = certificate;
    }

    @Override
    public void putInto(JSONObject root) throws JSONException {
        // A null certificate adds nothing, so the key stays absent rather than being set to null.
        if (this.certificate != null) {
            JSONObject node = certificateToJson(this.certificate);
            root.put(this.key, node);
        }
    }

}
