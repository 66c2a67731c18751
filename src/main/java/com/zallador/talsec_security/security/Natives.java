/*
 * Gathers Android-level probes for a self-check library. They open a file as a raw descriptor,
 * compare the app's signing certificate hashes, package name and installer against allow-lists,
 * report an attached debugger, and post a JSON report over HTTP. The single INSTANCE holds no
 * state, so the calls need no set order. certificateHash supplies the string form that the
 * certificate allow-list is matched against.
 */
package com.zallador.talsec_security.security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Debug;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.Pair;

import security.core.InstallerSourceCheck;
import security.core.ObfuscatedStrings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

/**
 * The low-level probes behind NativeBridge and NativeStatus, and the report upload.
 * Each scan looks at the app's own package and returns the first of its values that the given list
 * does not admit, or null when all of them pass.
 */
public final class Natives {

    /**
     * The private constructor leaves this as the only instance.
     */
    public static final Natives INSTANCE = new Natives();

    /**
     * The system property that holds the address reports are uploaded to; without it nothing is sent.
     */
    public static final String REPORT_URL_PROPERTY = "security.report.url";

    private Natives() {
    }

    /**
     * Called once by SecurityGuard.init. The probes keep no state, so there is nothing to set up.
     */
    public void init(Context context) {
    }

    /**
     * A read-only file descriptor of the path, owned by the caller; -1 when it cannot be opened.
     */
    public int openReadOnly(String path) {
        try {
            // detachFd hands the raw descriptor out of the ParcelFileDescriptor, so closing it is
            // the caller's job. A missing or unreadable file throws FileNotFoundException, an
            // IOException, and gives -1.
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY).detachFd();
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * The first signing certificate hash of the app that is not among the hashes, with the app's
     * package name; null when every certificate is listed.
     */
    public Pair<String, String> findUnlistedCertificate(Context context, String[] hashes) {
        // Arrays.asList wraps the array for contains; a null hashes array throws
        // NullPointerException here.
        List<String> listed = Arrays.asList(hashes);
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null) {
                return null;
            }
            for (Signature signature : signatures) {
                // A certificate whose hash cannot be made is skipped, not counted as unlisted.
                String hash = certificateHash(signature);
                if (hash != null && !listed.contains(hash)) {
                    // Example: listed {"A"}, with certificates hashing to "A" then "B", gives
                    // ("B", package name); only the first unlisted one is returned.
                    return Pair.create(hash, context.getPackageName());
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // When the package manager cannot find the app's own package, the result is null, the
            // same as a pass.
            return null;
        }
        return null;
    }

    /**
     * The app's package name when it is not among the names; null otherwise.
     */
    public String findUnlistedPackageName(Context context, String[] packageNames) {
        String packageName = context.getPackageName();
        // Exact, case-sensitive match. Example: names {"com.a"} with package "com.b" gives
        // "com.b".
        return Arrays.asList(packageNames).contains(packageName) ? null : packageName;
    }

    /**
     * The app's installer when it starts with none of the stores nor the two trusted installer
     * prefixes; null otherwise, and when the installer is unknown.
     */
    public String findUntrustedInstaller(Context context, String[] stores) {
        String installer;
        try {
            // getInstallerPackageName throws IllegalArgumentException for a package that is not
            // installed, and that case counts as a pass.
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (IllegalArgumentException e) {
            return null;
        }
        // These are prefix tests, not equality: any installer starting with packagePrefixA or
        // packagePrefixB passes whatever the stores hold.
        if (installer == null || installer.startsWith(InstallerSourceCheck.packagePrefixA)
                || installer.startsWith(InstallerSourceCheck.packagePrefixB)) {
            return null;
        }
        for (String store : stores) {
            // Null entries in stores are skipped.
            if (store != null && installer.startsWith(store)) {
                return null;
            }
        }
        return installer;
    }

    /**
     * True when a debugger is attached to this process.
     */
    public boolean isDebuggerConnected() {
        return Debug.isDebuggerConnected();
    }

    /**
     * Uploads the report to the address in REPORT_URL_PROPERTY, the other values going in
     * the query, and returns the server's answer; null when no address is set or the upload fails.
     */
    public byte[] uploadReport(String report, String appId, String watcherMail, String hashedReport, String appKey, String message) {
        // The address is read from the JVM system properties on every call, so setting it later
        // takes effect on the next upload.
        String address = System.getProperty(REPORT_URL_PROPERTY);
        if (address == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            // Each param call adds "&name=value", or nothing for a null value, and the leading '&'
            // is cut below. Example: appId "x" with the rest null gives the query "&appId=x" and
            // the URL address?appId=x.
            String query = param("appId", appId) + param("mail", watcherMail) + param("hash", hashedReport)
                    + param("key", appKey) + param("message", message);
            URL url = new URL(query.isEmpty() ? address : address + "?" + query.substring(1));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The request body is written and its stream closed before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(report.getBytes(StandardCharsets.UTF_8));
            }
            // Codes 400 and above return null without reading the error body.
            if (connection.getResponseCode() >= 400) {
                return null;
            }
            // The whole response body is read into memory at once.
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            // Network failures and a malformed address (MalformedURLException is an IOException)
            // give null, the same as no address.
            return null;
        } finally {
            // disconnect runs on every path, including early returns and failures.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String param(String name, String value) throws IOException {
        // A null value adds nothing. URLEncoder turns a space into '+' and escapes '&' and '=', so
        // a value cannot break the query apart.
        return value == null ? "" : "&" + name + "=" + URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Base64 digest of the certificate, in the config's certificate hash form; null when the digest
     * cannot be made.
     */
    public static String certificateHash(Signature signature) {
        try {
            // The digest algorithm's name is produced at run time by decrypt. An unknown name
            // throws NoSuchAlgorithmException, caught below.
            byte[] digest = MessageDigest.getInstance(ObfuscatedStrings.decrypt("99DC5AACD4A88E"))
                    .digest(signature.toByteArray());
            // NO_WRAP keeps the Base64 text on one line with no trailing newline, so it can be
            // compared with stored hash strings exactly.
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
