/*
 * Decides whether the app's installer and the presence of listed packages look acceptable, then
 * submits both results through CheckBase. checkInstaller accepts an installer whose name starts
 * with either of two fixed prefixes or with any entry from checkResult's extras, and reports it
 * otherwise. The package test passes the same extras to the native bridge and reports whatever it
 * returns. evaluate stores the installer outcome with persistFlag before building the
 * DetectionState; CheckBase.submitResult writes that bit again from shouldBlock.
 */
package security.core;

import android.content.Context;

import com.zallador.talsec_security.security.runner.BroadcastContract;

public class InstallerSourceCheck extends CheckBase {

    public static final String packagePrefixA = ObfuscatedStrings.decrypt("A9FB76AF87F3DC9D4117E3D0ABF69EBEDEEB21");
    public static final String packagePrefixB = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FB76AF8EE8D9984B17A99FADE39DBBC5EE23D9"));
    public final CheckResult checkResult;

    public InstallerSourceCheck(SecurityReporter runnerComponents, BitFlagStore preferences, BroadcastContract securityEngine, CheckResult checkResult) {
        super(runnerComponents, preferences, securityEngine);
        this.checkResult = checkResult;
    }

    private DetectionState evaluate(Context context) {
        boolean installerResult = checkCurrentInstaller();
        persistFlag(installerResult);

        boolean packageResult = checkSuspiciousPackages(context);

        return new DetectionState(installerResult, packageResult, true);
    }

    public final boolean checkInstaller(String installer) {
        // A null installer is replaced by a fixed string before matching, so startsWith never
        // receives null.
        if (installer == null) {
            installer = ObfuscatedStrings.decrypt("ABF079");
        }

        boolean androidPrefix = matchesPrefix(installer, ObfuscatedStrings.decrypt("A9FB76AF87F3DC9D4117E3D0ABF69EBEDEEB21"));
        boolean googlePrefix = matchesPrefix(installer, ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FB76AF8EE8D9984B17A99FADE39DBBC5EE23D9")));

        boolean whitelisted = false;
        for (String entry : checkResult.getExtras()) {
            // The |= keeps scanning every entry. Example: installer "a.b.store" with extras ["z",
            // "a.b"] becomes whitelisted at the second entry. Empty extras leave only the two
            // fixed prefixes.
            whitelisted |= matchesPrefix(installer, entry);
        }

        boolean trusted = googlePrefix || androidPrefix || whitelisted;

        // Only an installer that matches no prefix is reported.
        if (!trusted) {
            report(
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BFFA74E780F4DB864F12CE90AEE791B6DBE432C451BEC8D94B500A01")),
                    installer
            );
        }

        return trusted;
    }

    public final boolean matchesPrefix(String installer, String prefix) {
        // The prefix test is case-sensitive.
        return installer.startsWith(prefix);
    }

    public final boolean checkCurrentInstaller() {
        return checkInstaller(checkResult.getVersion());
    }

    @Override
    public void execute(Context context) {
        submitResult(context);
    }

    public final boolean checkSuspiciousPackages(Context context) {
        String discovered = NativeBridge.nativeRead(context, checkResult.getExtras());
        // A non-null string from the native bridge counts as a found package; it is reported and
        // the check fails, while null means nothing matched.
        if (discovered != null) {
            report(
                    ObfuscatedStrings.decrypt("BFFA74E780F4DB864F12CE90AEE791B6DBE432C451BEC8D94B500A011CABF4A3BCF1"),
                    discovered
            );
            return false;
        }
        return true;
    }

    public void submitResult(Context context) {
        super.submitResult(evaluate(() -> evaluate(context)));
    }
}
