/*
 * Copies the hash, path and extra arrays of one CheckDefinitions entry, plus a name, version and
 * signature, into final fields, and works out the first path once in the constructor. The getters
 * return the same array references that the fields hold.
 */
package security.core;

import com.zallador.talsec_security.security.runner.CheckDefinitions;

/**
 * Holds the data of a single check.
 */
public class CheckResult {

    public final String name;
    public final String version;
    public final String[] hashes;
    public final String[] paths;
    public final String[] extras;
    public final String signature;
    public final String firstPath;

    public CheckResult(String name, CheckDefinitions.Entry checkResult, String version, String signature) {
        this.name = name;
        this.hashes = checkResult.getHashes();
        this.version = version;
        this.paths = checkResult.getPaths();
        // A null extras array becomes an empty one, so getExtras never returns null; hashes and
        // paths are kept as given.
        this.extras = checkResult.getExtras() == null ? new String[0] : checkResult.getExtras();
        this.signature = signature;
        // paths must be non-null or this line throws; with no paths firstPath is null, and {"/a",
        // "/b"} gives "/a".
        firstPath = paths.length > 0 ? paths[0] : null;
    }

    public String[] getHashes() {
        return hashes;
    }

    public String[] getPaths() {
        return paths;
    }

    public String[] getExtras() {
        return extras;
    }

    public String getSignature() {
        return signature;
    }

    public String getName() {
        return name;
    }

    public String getFirstPath() {
        return firstPath;
    }

    public String getVersion() {
        return version;
    }
}
