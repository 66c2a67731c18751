package security.core;

import java.security.cert.X509Certificate;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificateEntry extends CertificateJsonSerializer {
    public final String key;
    public final X509Certificate certificate;

    public CertificateEntry(String _key, X509Certificate certificate) {
        this.key = _key;
        this.certificate = certificate;
    }

    @Override
    public void putInto(JSONObject _root) throws JSONException {
        if (this.certificate != null) {
            JSONObject _node = certificateToJson(this.certificate);
            _root.put(this.key, _node);
        }
    }

}
