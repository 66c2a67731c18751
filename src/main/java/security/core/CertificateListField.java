package security.core;

import java.security.cert.X509Certificate;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a list of certificates to a JSON report under a fixed key, turning each one into JSON with
 * the inherited certificateToJson.
 */
public class CertificateListField extends CertificateJsonSerializer {
    public final String key;
    public final List<X509Certificate> certificates;

    public CertificateListField(String key, List<X509Certificate> certificates) {
        this.key = key;
        this.certificates = certificates;
    }

    @Override
    public void putInto(JSONObject report) throws JSONException {
        // A null list writes nothing, so the key is absent rather than empty. Null entries are
        // skipped, so a list holding only nulls gives an empty array.
        if (certificates != null) {
            JSONArray list = new JSONArray();
            for (X509Certificate certificate : certificates) {
                if (certificate != null) {
                    list.put(certificateToJson(certificate));
                }
            }
            report.put(key, list);
        }
    }
}
