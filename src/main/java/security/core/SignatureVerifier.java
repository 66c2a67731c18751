/*
 * Runs a set of app-integrity checks and folds them into one DetectionState. runChecks first
 * writes the legacy ADB flag and the signature result to the inherited store. It then ORs the
 * outcomes of the signature, package name, installer, native scan and DetectionSource checks into
 * tamper and hook flags. When a StringMatcher condition holds, it also checks the APK signing
 * certificate through PackageManager and by reading the APK as a zip. Allowed Base64 SHA-256
 * hashes and allowed names come from the CheckResult field. A failing check reports a detail
 * through report or reportError before returning.
 */
package security.core;

import app.security.RandomBytes;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.util.Pair;

import com.zallador.talsec_security.security.runner.BroadcastContract;
import com.zallador.talsec_security.security.runner.DetectionSource;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class SignatureVerifier extends ModeCheck {
    /**
     * Supplies the accepted Base64 SHA-256 hashes (getHashes) and the accepted names (getPaths)
     * for the comparisons below.
     */
    public final CheckResult allowLists;
    /**
     * checkReporter asks this for a reason string; a non-null reason counts as a hook finding.
     */
    public final DetectionSource reporter;

    public SignatureVerifier(SecurityReporter _r, BitFlagStore _store, BroadcastContract _runner, CheckResult _l, DetectionSource _rt) {
        super(_r, _store, _runner);
        this.allowLists = _l;
        this.reporter = _rt;
    }

    public void runAsync(Context _ctx) {
        // evaluate wraps runChecks, and the resulting state is passed to the inherited
        // applyResult.
        super.applyResult(super.evaluate(() -> this.runChecks(_ctx)));
    }

    @Override
    public void execute(Context _ctx) {
        runAsync(_ctx);
    }

    private DetectionState runChecks(Context _ctx) {
        // The ADB flag and the signature lock are written to the store before the combined state
        // is built.
        super.setEnabledFlag(isLegacyAdb(_ctx));
        boolean _sig_bad = verifySignatures(getSignaturesSafe(_ctx));
        super.setLocked(_sig_bad);
        // all checks run; non-short-circuit on purpose
        boolean _tampered = _sig_bad | verifyPackageName(_ctx, _ctx.getPackageName());
        // Single | again, so the installer, native scan and reporter checks all run, and each can
        // report its own detail.
        boolean _hooked = checkInstallers(_ctx) | checkNativeScan(_ctx) | checkReporter();
        boolean _apk_flag;
        // The APK checks run only when this match succeeds; otherwise the APK flag stays false.
        if (StringMatcher.matches("", ObfuscatedStrings.decrypt(""))) {
            boolean _zip_ok = verifyApkZip(_ctx);
            // verifyApkZip has already run, and | also evaluates checkApkSignature, so both reads
            // happen; a false from either one sets the flag.
            _apk_flag = !checkApkSignature(_ctx) | !_zip_ok;
        } else {
            _apk_flag = false;
        }
        // The flags are inverted here, so true in a slot means that group passed; for example, a
        // bad signature puts false in the first slot.
        return new DetectionState(!_tampered, !_hooked, !_apk_flag);
    }

    public final boolean isLegacyAdb(Context _ctx) {
        // ADB counts only below API 26 (O). Because && short-circuits, newer devices return false
        // without reading the setting.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && isAdbEnabled(_ctx)) {
            return true;
        }
        return false;
    }

    public final boolean checkReporter() {
        String _detail = this.reporter.getReason();
        if (_detail != null) {
            super.report(ObfuscatedStrings.decrypt(""), _detail);
            return true;
        }
        return false;
    }

    public final boolean checkNativeScan(Context _ctx) {
        // A null pair means nothing was found. Any non-null pair counts as a finding, even one
        // whose first element is null and so reports nothing.
        Pair<String, String> _res = NativeBridge.nativeScan(_ctx, this.allowLists.getHashes());
        if (_res == null) {
            return false;
        }
        if (_res.first != null) {
            super.report(ObfuscatedStrings.decrypt(""), _res.first);
        }
        return true;
    }

    public final Boolean checkApkSignature(Context _ctx) {
        try {
            // SigningInfo exists from API 28 (P); older devices use the GET_SIGNATURES path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return checkSigningInfo(_ctx);
            }
            return checkLegacySignatures(_ctx);
        } catch (PackageManager.NameNotFoundException _ex) {
            super.reportError(ObfuscatedStrings.decrypt(""), _ex.getMessage());
            return false;
        }
    }

    public final boolean verifyPackageName(Context _ctx, String _expected) {
        String[] _valid = this.allowLists.getPaths();
        // Exact, case-sensitive match against the allowed names. A match means no tampering; an
        // empty list always reaches the report and returns true.
        for (String _candidate : _valid) {
            if (_candidate.equals(_expected)) {
                return false;
            }
        }
        super.report(ObfuscatedStrings.decrypt(""), _ctx.getPackageName());
        return true;
    }

    public final boolean verifyApkZip(Context _ctx) {
        String _apk_path = _ctx.getPackageResourcePath();
        boolean _matched = false;
        // adoptFd takes ownership of the descriptor returned by the native call, and
        // try-with-resources closes it together with the zip stream.
        try (ParcelFileDescriptor _pfd = ParcelFileDescriptor.adoptFd(NativeBridge.nativeCheck(_apk_path));
             ZipInputStream _zis = new ZipInputStream(new FileInputStream(_pfd.getFileDescriptor()))) {
            ObfuscatedStrings.decrypt("");
            ZipEntry _entry;
            // The label lets the inner hash loop end the whole entry scan at the first allowed
            // certificate.
            outer:
            while ((_entry = _zis.getNextEntry()) != null) {
                // Only entries whose names match the pattern are parsed. Each is read as one X509
                // certificate straight from the zip stream and turned into the same Base64 SHA-256
                // form as the allow-list.
                if (_entry.getName().matches(ObfuscatedStrings.decrypt(""))) {
                    CertificateFactory _cf = CertificateFactory.getInstance(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")));
                    X509Certificate _cert = (X509Certificate) _cf.generateCertificate(_zis);
                    byte[] _hash = SignatureVerifier.sha256(_cert.getEncoded());
                    byte[] _b64 = android.util.Base64.encode(_hash, android.util.Base64.NO_WRAP);
                    String _resource_sig = new String(_b64, StandardCharsets.UTF_8);
                    String[] _candidates = this.allowLists.getHashes();
                    for (String _candidate : _candidates) {
                        if (_candidate.equals(_resource_sig)) {
                            _matched = true;
                            break outer;
                        }
                    }
                }
            }
        } catch (Exception _ex) {
            // Any read, parse or hash failure is reported and counts as not verified.
            super.reportError(ObfuscatedStrings.decrypt(""), _ex.getMessage());
            return false;
        }
        // Reaching the end without a match, including an APK with no matching entries, also fails.
        if (!_matched) {
            super.reportError(ObfuscatedStrings.decrypt(""), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")));
            return false;
        }
        return true;
    }

    public final void logSignatures(String _tag, Signature[] _sigs, List<String> _hashes) {
        try {
            // The caller's tag is appended to fixed prefixes, which sets the report keys for the
            // hashes and the certificates.
            reportHashes(ObfuscatedStrings.decrypt("") + _tag, _hashes);
            ArrayList<X509Certificate> _certs = new ArrayList<>();
            for (Signature _s : _sigs) {
                _certs.add(toCertificate(_s));
            }
            reportCertificates(ObfuscatedStrings.decrypt("") + _tag, _certs);
        } catch (Exception _ex) {
            super.reportError(ObfuscatedStrings.decrypt(""), _ex.getMessage());
        }
    }

    public final boolean verifySignatures(Signature[] _sigs) {
        // An empty array, such as the one getSignaturesSafe returns when lookup fails, counts as
        // tampering.
        if (_sigs.length == 0) {
            super.report(ObfuscatedStrings.decrypt(""), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")));
            return true;
        }
        // With exactly one signer, an allowed hash means clean. Otherwise its hash and certificate
        // are reported and it counts as bad, even when reporting itself throws.
        if (_sigs.length == 1) {
            if (isAllowedSafe(_sigs[0])) {
                return false;
            }
            try {
                String _fingerprint = signatureHash(_sigs[0]);
                super.report(ObfuscatedStrings.decrypt(""), _fingerprint);
                X509Certificate _cert = toCertificate(_sigs[0]);
                super.reportCertificate(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")), _cert);
                return true;
            } catch (Exception _ex) {
                super.report(ObfuscatedStrings.decrypt(""), _ex.getMessage());
                return true;
            }
        }
        // On this path, more than one signer is always treated as tampering, whatever the hashes
        // are.
        super.report(ObfuscatedStrings.decrypt(""), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")));
        return true;
    }

    public final boolean checkInstallers(Context _ctx) {
        // The allowed names go to native code; any non-null string is a finding and is reported as
        // the detail.
        String _result = NativeBridge.nativeHash(_ctx, this.allowLists.getPaths());
        if (_result != null) {
            super.report(ObfuscatedStrings.decrypt(""), _result);
            return true;
        }
        return false;
    }

    /**
     * Hashes come back in signature order, and the first hash that throws aborts the whole list.
     */
    public final List<String> hashAll(Signature[] _sigs) throws DetectionException {
        ArrayList<String> _result = new ArrayList<>();
        for (Signature _sig : _sigs) {
            _result.add(signatureHash(_sig));
        }
        return _result;
    }

    public final String signatureHash(Signature _sig) throws DetectionException {
        // SHA-256 of the raw signature bytes, Base64 without line breaks: the form compared
        // against getHashes.
        byte[] _digest = sha256(_sig.toByteArray());
        String _encoded = android.util.Base64.encodeToString(_digest, android.util.Base64.NO_WRAP);
        // After encoding, the digest array is overwritten with random bytes, so the raw digest no
        // longer sits in it; the returned string was built before that.
        RandomBytes.fillRandom(_digest);
        return _encoded;
    }

    public static X509Certificate toCertificate(Signature _sig) throws CertificateException {
        // The signature bytes are parsed as one certificate, and a parse failure reaches the
        // caller as CertificateException.
        CertificateFactory _factory = CertificateFactory.getInstance(ObfuscatedStrings.decrypt(""));
        ByteArrayInputStream _stream = new ByteArrayInputStream(_sig.toByteArray());
        return (X509Certificate) _factory.generateCertificate(_stream);
    }

    public static byte[] sha256(byte[] _data) throws DetectionException {
        try {
            MessageDigest _md = MessageDigest.getInstance(ObfuscatedStrings.decrypt(""));
            return _md.digest(_data);
        } catch (NoSuchAlgorithmException _ex) {
            // A missing algorithm becomes DetectionException with code -8884, which callers turn
            // into a report or error.
            throw new DetectionException(-8884, ObfuscatedStrings.decrypt(""), _ex);
        }
    }

    public final boolean checkSigningInfo(Context _ctx) throws PackageManager.NameNotFoundException {
        PackageInfo _pi = getPackageInfo(_ctx, PackageManager.GET_SIGNING_CERTIFICATES);
        android.content.pm.SigningInfo _si = _pi.signingInfo;
        // With several current signers, every one must be allowed. With a single signer, the
        // rotation history passes if any past or present certificate is allowed.
        if (_si.hasMultipleSigners()) {
            Signature[] _pool = _si.getApkContentsSigners();
            // A null or empty signer set is reported as an error and fails.
            if (_pool == null || _pool.length == 0) {
                super.reportError(ObfuscatedStrings.decrypt(""), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")));
                return false;
            }
            try {
                List<String> _hashes = hashAll(_pool);
                if (!allAllowed(_hashes)) {
                    logSignatures(ObfuscatedStrings.decrypt(""), _pool, _hashes);
                    return false;
                }
            } catch (DetectionException _ex) {
                super.reportError(ObfuscatedStrings.decrypt(""), _ex.getMessage());
                return false;
            }
        } else {
            Signature[] _lineage = _si.getSigningCertificateHistory();
            // A null or empty history fails the same way as an empty signer set.
            if (_lineage == null || _lineage.length == 0) {
                super.reportError(ObfuscatedStrings.decrypt(""), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")));
                return false;
            }
            try {
                List<String> _hashes2 = hashAll(_lineage);
                if (!anyAllowed(_hashes2)) {
                    logSignatures(ObfuscatedStrings.decrypt(""), _lineage, _hashes2);
                    return false;
                }
            } catch (DetectionException _ex2) {
                super.reportError(ObfuscatedStrings.decrypt(""), _ex2.getMessage());
                return false;
            }
        }
        return true;
    }

    public final Signature[] getSignaturesSafe(Context _ctx) {
        try {
            return getSignatures(_ctx);
        } catch (PackageManager.NameNotFoundException _ex) {
            return new Signature[0];
        }
    }

    public final boolean checkLegacySignatures(Context _ctx) throws PackageManager.NameNotFoundException {
        PackageInfo _pi = getPackageInfo(_ctx, PackageManager.GET_SIGNATURES);
        Signature[] _sigs = _pi.signatures;
        // Every listed signature must be allowed; for example, two signatures where only one hash
        // is on the list fail and are logged.
        if (_sigs == null || _sigs.length == 0) {
            super.reportError(ObfuscatedStrings.decrypt(""), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")));
            return false;
        }
        try {
            List<String> _hashes = hashAll(_sigs);
            if (!allAllowed(_hashes)) {
                logSignatures(ObfuscatedStrings.decrypt(""), _sigs, _hashes);
                return false;
            }
            return true;
        } catch (DetectionException _ex) {
            super.reportError(ObfuscatedStrings.decrypt(""), _ex.getMessage());
            return false;
        }
    }

    public final boolean allAllowed(List<String> _hashes) {
        // Each hash needs at least one match in the allow-list; an empty hash list returns true.
        for (String _hash : _hashes) {
            boolean _matched = false;
            String[] _candidates = this.allowLists.getHashes();
            for (String _candidate : _candidates) {
                if (_hash.equals(_candidate)) {
                    _matched = true;
                }
            }
            if (!_matched) {
                return false;
            }
        }
        return true;
    }

    public final boolean anyAllowed(List<String> _hashes) {
        // One matching hash is enough; an empty hash list or an empty allow-list returns false.
        for (String _hash : _hashes) {
            String[] _candidates = this.allowLists.getHashes();
            for (String _candidate : _candidates) {
                if (_hash.equals(_candidate)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isAllowedSafe(Signature _sig) {
        try {
            return isSignatureAllowed(_sig);
        } catch (DetectionException _ex) {
            // A hashing failure is reported, and the signature is treated as not allowed.
            super.report(ObfuscatedStrings.decrypt(""), _ex.getMessage());
            return false;
        }
    }

    public final boolean isSignatureAllowed(Signature _sig) throws DetectionException {
        String _fingerprint = signatureHash(_sig);
        String[] _candidates = this.allowLists.getHashes();
        for (String _candidate : _candidates) {
            if (_candidate.equals(_fingerprint)) {
                return true;
            }
        }
        return false;
    }

    public final Signature[] getSignatures(Context _ctx) throws PackageManager.NameNotFoundException {
        // GET_SIGNATURES yields the older signatures array that verifySignatures inspects.
        PackageInfo _pi = getPackageInfo(_ctx, PackageManager.GET_SIGNATURES);
        return _pi.signatures;
    }

    public final PackageInfo getPackageInfo(Context _ctx, int _flags) throws PackageManager.NameNotFoundException {
        String _name = _ctx.getPackageName();
        return _ctx.getPackageManager().getPackageInfo(_name, _flags);
    }

    public final boolean isAdbEnabled(Context _ctx) {
        int _val = getAdbEnabled(_ctx);
        // Only the exact value 1 counts as enabled, and getInt falls back to 0 when the setting is
        // absent.
        return _val == 1;
    }

    public final int getAdbEnabled(Context _ctx) {
        ContentResolver _cr = _ctx.getContentResolver();
        return Settings.Global.getInt(_cr, ObfuscatedStrings.decrypt(""), 0);
    }

}
