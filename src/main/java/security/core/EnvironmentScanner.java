/*
 * Runs a set of device-environment checks and folds their results into a DetectionState that
 * passes through the inherited evaluate and applyResult. Each check reads one source: Build
 * fields, a value from ListLookup, a file at a fixed path, TelephonyManager values, secure
 * settings or package-manager features. It compares that source with a decoded constant or a
 * RuleLists array, calls report with a tag and the matched value, and returns true on a hit.
 * execute is the entry point and goes through runDetection to runAllChecks, which groups the
 * checks into three flags. The class holds no fields of its own.
 */
package security.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zallador.talsec_security.security.runner.BroadcastContract;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

public class EnvironmentScanner extends ConfigCheck {
    public EnvironmentScanner(SecurityReporter securityReporter, BitFlagStore bitStore, BroadcastContract runner) {
        super(securityReporter, bitStore, runner);
    }

    private DetectionState runAllChecks(Context androidContext) {
        // The non-short-circuit | makes every check in this group run and report even after an
        // earlier one has matched.
        boolean buildCheck = checkProduct() | checkManufacturer() | checkBrand() | checkDevice() | checkModel() | checkHardware() | checkFingerprint()
                | checkSuPaths() | checkInstalledApps();
        // Inside checkTelephonyIdentifiers the checks are joined by ||, so this group reports at
        // most one hit.
        boolean phoneCheck = checkTelephonyIdentifiers(androidContext);
        boolean otherCheck = checkNativeHooks();
        // The larger second set runs only when StringMatcher.matches returns true for these two
        // arguments. Its results are ORed into the result of checkNativeHooks.
        if (StringMatcher.matches("A8F568E885", ObfuscatedStrings.decrypt("A8F568E885"))) {
            otherCheck |= checkBoard() | checkBootloader() | checkSerial() | checkRadioVersion() | checkBuildTags()
                    | checkSuBinary() | checkSuBinaryAlt() | checkBuildHost() | checkDirectories() | checkBuildUser()
                    | checkPackageNames() | checkQemuFile() | checkSystemMounts() | checkProcCpuInfo() | checkKernelVersion()
                    | checkProcVersion() | checkSecureSettings(androidContext) | checkTelephonyFeature(androidContext)
                    | checkEmulatorFeature(androidContext);
        }
        // Each flag is negated, so DetectionState receives true for a group that found nothing and
        // false for a group with at least one hit.
        return new DetectionState(!buildCheck, !phoneCheck, !otherCheck);
    }

    public final boolean checkSystemMounts() {
        // Delegates to scanFileForPattern with a file path, a report tag and a search string, in
        // that order.
        return scanFileForPattern(ObfuscatedStrings.decrypt("E5E469EE85B2D5805B10F38D"),
                ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FC7EE28DD0D79A400AF4")),
                ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BCF674F995FB")));
    }

    public final boolean checkSuPaths() {
        // Stops at the first RuleLists.suDirectories entry that exists as a directory and reports
        // fixed strings, not the path. A SecurityException on one path is ignored and the loop
        // moves to the next path.
        String[] iterator = RuleLists.suDirectories;
        for (String path : iterator) {
            File file = new File(path);
            try {
                if (file.exists() && file.isDirectory()) {
                    report(ObfuscatedStrings.decrypt("A9FC7EE28DD8D59A421FF391AFC382B5D3F025D9"),
                            ObfuscatedStrings.decrypt("88F86EE4B5E9D98C450D"));
                    return true;
                }
            } catch (SecurityException e) {
            }
        }
        return false;
    }

    public final boolean checkPackageList(StringArrayKey key, String value) {
        // Unlike most checks here, this one does not stop at a match. Every equal entry in
        // key.values is reported, joined with key.name and a decoded separator. A null values
        // array returns false at once.
        boolean found = false;
        if (key.values == null) {
            return false;
        }
        for (String element : key.values) {
            if (value.equals(element)) {
                report(ObfuscatedStrings.decrypt("A9FC7EE28DD8D59A421FF391AFC382B5C7E034D94786FADA4B471A"),
                        key.name + ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("EAAE3B")) + value);
                found = true;
            }
        }
        return found;
    }

    public final boolean checkLine1Number(TelephonyManager telephonyManager) {
        String line1Number = telephonyManager.getLine1Number();
        // containsValue returns false for a null number, so a missing line number never counts.
        // The reported value comes from a second getLine1Number call.
        if (containsValue(line1Number, ObfuscatedStrings.decrypt("FBA12EB4D3AF89DA1B"))) {
            report(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FC7EE28DD1D1814B4FC98BB0F195A8")),
                    telephonyManager.getLine1Number());
            return true;
        }
        return false;
    }

    public final boolean scanFileForPattern(String filePath, String logTag, String search) {
        // try-with-resources closes the reader on every path. Each line is lowercased before the
        // contains test, so search only matches if it is itself lower case. The first matching
        // line ends the scan. Any exception, such as a missing or unreadable file, returns false
        // without reporting.
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.toLowerCase().contains(search)) {
                    report(logTag, search);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean checkPropertyAgainstList(String propertyKeyPart, String[] knownValues, String logTag) {
        // The lookup key is a decoded prefix plus propertyKeyPart, and a null result returns
        // false. Values are compared with equalsIgnoreCase; the first match is reported and ends
        // the loop.
        String propertyValue = ListLookup.lookup(ObfuscatedStrings.decrypt("ADF16FF194F2C8CF") + propertyKeyPart);
        if (propertyValue == null) {
            return false;
        }
        for (String knownValue : knownValues) {
            if (propertyValue.equalsIgnoreCase(knownValue)) {
                report(logTag, knownValue);
                return true;
            }
        }
        return false;
    }

    public final boolean checkPackageOnly(StringArrayKey key, String value) {
        // Used for groups that have no value list. Any non-empty looked-up value counts as a hit
        // and reports only key.name; an empty value returns false.
        if (!value.isEmpty()) {
            report(ObfuscatedStrings.decrypt("A9FC7EE28DCDCA805E1BF58AA4C498B3D4ED0FDE71BEF7CF714C2C0927A6E1BEA5E6"),
                    key.name);
            return true;
        }
        return false;
    }

    public final boolean checkEmulatorFeature(Context androidContext) {
        // A hit here means the package manager reports the feature as absent, not present.
        if (!androidContext.getPackageManager()
                .hasSystemFeature(ObfuscatedStrings.decrypt("ABFA7FF389F4DCC1461FF59AAAF282BF99E72AD85BA4F4D94A4A"))) {
            report(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FC7EE28DDFD49A4B0AE891A9FB")),
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BEE66EE4")));
            return true;
        }
        return false;
    }

    public final boolean checkSimSerial(TelephonyManager telephonyManager) {
        String simSerialNumber = telephonyManager.getSimSerialNumber();
        // Same pattern as checkLine1Number: a null serial never matches, and the report re-reads
        // the value.
        if (containsValue(simSerialNumber, ObfuscatedStrings.decrypt("F2AD2BB0D2AC88DC1C4FB6CFECABC5EB87B2749D"))) {
            report(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FC7EE28DCED1827D1BF597BCFF")),
                    telephonyManager.getSimSerialNumber());
            return true;
        }
        return false;
    }

    public final boolean checkTelephonyFeature(Context androidContext) {
        // As in checkEmulatorFeature, a missing feature is what counts as a hit.
        if (!androidContext.getPackageManager()
                .hasSystemFeature(ObfuscatedStrings.decrypt("ABFA7FF389F4DCC1461FF59AAAF282BF99E627C05BA2FA98584E08173A"))) {
            report(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FC7EE28DDED9824B0CE6B8B1F283B2")),
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BEE66EE4")));
            return true;
        }
        return false;
    }

    public final boolean checkSubscriberId(TelephonyManager telephonyManager) {
        String subscriberId = telephonyManager.getSubscriberId();
        if (containsValue(subscriberId, ObfuscatedStrings.decrypt("F9A52BB3D0AD88DF1E4EB7CEEDA3C0"))) {
            report(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FC7EE28DCECD8D5D0CEE9CB8E1B9BE")),
                    telephonyManager.getSubscriberId());
            return true;
        }
        return false;
    }

    public final boolean checkSecureSettings(Context androidContext) {
        // A null setting returns false. Otherwise it is compared ignoring case with each
        // RuleLists.androidIds entry, and the first match is reported.
        String androidId = Settings.Secure.getString(androidContext.getContentResolver(),
                ObfuscatedStrings.decrypt("ABFA7FF389F4DCB0471A"));
        if (androidId == null) {
            return false;
        }
        String[] iterator = RuleLists.androidIds;
        for (String knownId : iterator) {
            if (androidId.equalsIgnoreCase(knownId)) {
                report(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FC7EE28DD8D59A421FF391AFD795ACDEE623E45A")), knownId);
                return true;
            }
        }
        return false;
    }

    public final boolean checkVoiceMailNumber(TelephonyManager telephonyManager) {
        String voiceMailNumber = telephonyManager.getVoiceMailNumber();
        if (containsValue(voiceMailNumber, ObfuscatedStrings.decrypt("FBA12EB4D4AC8FDA1E4ABE"))) {
            report(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FC7EE28DCBD7864D1BCA9FB4FFBEAFDAE723DF")),
                    telephonyManager.getVoiceMailNumber());
            return true;
        }
        return false;
    }

    public final boolean containsValue(String actual, String expected) {
        // Null-safe substring test: a null actual gives false, and otherwise String.contains
        // decides, which is case-sensitive.
        if (actual == null) {
            return false;
        }
        return actual.contains(expected);
    }

    public final boolean checkQemuFile() {
        String path = ObfuscatedStrings.decrypt("E5E469EE85B2CB8A4218A89DBAE19FAFC7");
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            // This is the reverse of scanFileForPattern. It is a hit only when the file opens and
            // its first readLine returns null, which means the file exists but is empty. A file
            // with content returns false, and a file that cannot be opened throws inside the try
            // and also returns false.
            if (reader.readLine() != null) {
                return false;
            }
            report(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FC7EE28DDED7815A0CE8929AE19FAFC7")),
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BEE66EE4")));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean checkTelephonyIdentifiers(Context androidContext) {
        TelephonyManager manager = getTelephonyManager(androidContext);
        // Without a manager, no telephony check runs and the result is false. With ||, later
        // checks run only if earlier ones miss.
        if (manager == null) {
            return false;
        }
        return checkLine1Number(manager) || checkSubscriberId(manager) || checkSimSerial(manager)
                || checkVoiceMailNumber(manager);
    }

    public final TelephonyManager getTelephonyManager(Context androidContext) {
        // Only below API 29 and only when the permission is granted. Every other case returns null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && androidContext
                .checkSelfPermission(ObfuscatedStrings.decrypt("ABFA7FF389F4DCC15E1BF593B4E083B3D8EB68FF7B91DFE96E6A262A1795D39E8BC05E")) == PackageManager.PERMISSION_GRANTED) {
            return (TelephonyManager) androidContext
                    .getSystemService(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BAFC74EF83")));
        }
        return null;
    }

    public final boolean checkProcCpuInfo() {
        return scanFileForPattern(ObfuscatedStrings.decrypt("E5E469EE85B2DB9F5B17E998B2"),
                ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FC7EE28DDEC89A6710E191")),
                ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A2ED6BE494EBD19C410C")));
    }

    /**
     * The checks run through evaluate, and the resulting state goes to applyResult in the
     * superclass.
     */
    public void runDetection(Context androidContext) {
        super.applyResult(evaluate(() -> runAllChecks(androidContext)));
    }

    public final boolean checkProcVersion() {
        return scanFileForPattern(ObfuscatedStrings.decrypt("E5F07AF587B2C89D410EE28CA9EA"),
                ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FC7EE28DD9D99B4F2EF591ADF682AECE")),
                ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A4FB63")));
    }

    public final boolean checkBuildTags() {
        // Delegates to checkPropertyAgainstList, so the lookup and the case-insensitive
        // first-match rule apply here too.
        return checkPropertyAgainstList(ObfuscatedStrings.decrypt("B8FB35F194F2DC9A4D0AA99DADE6DEBBD5EC2AC44DA4"),
                RuleLists.buildTags, ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FC7EE28DD8D59A421FF391AFD292B3")));
    }

    public final boolean checkSuBinary() {
        // A one-element array makes this a single case-insensitive equality test on the looked-up
        // value.
        return checkPropertyAgainstList(ObfuscatedStrings.decrypt("B8FB35E587F1CE864550F193F3FA83BB99E434C0"),
                new String[]{ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B2AC2D"))},
                ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FC7EE28DD8D59A421FF391AFD282B7")));
    }

    public final boolean checkSuBinaryAlt() {
        return checkPropertyAgainstList(ObfuscatedStrings.decrypt("B8FB35E587F1CE864550F193F3FA83BB99E434C008E4"),
                new String[]{ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B2AC2DDED0A9"))},
                ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FC7EE28DD8D59A421FF391AFD282B781B1")));
    }

    public final boolean checkBoard() {
        String ro_board_platform = Build.BOARD;
        // Build.BOARD is lowercased before the contains test, so case in the field does not
        // matter, and null returns false. The reported value is decoded separately and is not the
        // board string itself.
        if (ro_board_platform == null
                || !ro_board_platform.toLowerCase().contains(ObfuscatedStrings.decrypt("A4FB63")))
            return false;
        String logTag = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FC7EE28DD8D59A421FF391AFD19FBBC5E1"));
        String found = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A4FB63"));
        report(logTag, found);
        return true;
    }

    public final boolean checkBootloader() {
        String ro_bootloader = Build.BOOTLOADER;
        // Same shape as checkBoard, applied to Build.BOOTLOADER.
        if (ro_bootloader == null || !ro_bootloader.toLowerCase().contains(ObfuscatedStrings.decrypt("A4FB63"))) {
            return false;
        }
        report(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FC7EE28DD8D59A421FF391AFD19FB5C3E929CC5AB5E9")),
                ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A4FB63")));
        return true;
    }

    public final boolean checkBrand() {
        String[] iterator = RuleLists.brands;
        for (String brand : iterator) {
            String ro_product_brand = Build.BRAND;
            // A substring match on each RuleLists.brands entry, in order; the first contained
            // entry is reported and ends the loop. The device, fingerprint, hardware, manufacturer
            // and model loops below follow the same first-match rule.
            if (ro_product_brand.contains(brand)) {
                report(ObfuscatedStrings.decrypt("A9FC7EE28DD8D59A421FF391AFD182BBD9E1"), brand);
                return true;
            }
        }
        return false;
    }

    public final boolean checkDevice() {
        String[] iterator = RuleLists.devices;
        for (String device : iterator) {
            if (Build.DEVICE.contains(device)) {
                String logTag = ObfuscatedStrings.decrypt("A9FC7EE28DD8D59A421FF391AFD795ACDEE623");
                String found = device;
                report(logTag, found);
                return true;
            }
        }
        return false;
    }

    public final boolean checkFingerprint() {
        String[] iterator = RuleLists.fingerprints;
        for (String fingerprint : iterator) {
            if (Build.FINGERPRINT.contains(fingerprint)) {
                String logTag = ObfuscatedStrings.decrypt("A9FC7EE28DD8D59A421FF391AFD599B4D0E034DD4CB9F5C2");
                String found = fingerprint;
                report(logTag, found);
                return true;
            }
        }
        return false;
    }

    public final boolean checkDirectories() {
        // Compares one looked-up value against RuleLists.directories, ignoring case.
        return checkPropertyAgainstList(ObfuscatedStrings.decrypt("B8FB35E393F4D48B0018EB9FABFC82"), RuleLists.directories,
                ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FC7EE28DD8D59A421FF391AFD59CBBC1EA34")));
    }

    public final boolean checkHardware() {
        String[] iterator = RuleLists.hardwareNames;
        for (final String candidate : iterator) {
            if (Build.HARDWARE.contains(candidate)) {
                String logTag = ObfuscatedStrings.decrypt("A9FC7EE28DD8D59A421FF391AFDB91A8D3F227DF5B");
                String found = candidate;
                report(logTag, found);
                return true;
            }
        }
        return false;
    }

    @Override
    public void execute(Context androidContext) {
        // The inherited entry point, so the checks run inside evaluate.
        runDetection(androidContext);
    }

    public final boolean checkPackageNames() {
        // Compares one looked-up value against RuleLists.packageNames, ignoring case.
        return checkPropertyAgainstList(ObfuscatedStrings.decrypt("ABFA7FF389F4DCC15A1BEB9BADFB9FB4CEAB12C852B5EBDE514C103420A5F0AFB8E072E495B3E8BD612EC2AC89CAAF93FAD60F"),
                RuleLists.packageNames, ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FC7EE28DD8D59A421FF391AFDA9DA9DE")));
    }

    public final boolean checkManufacturer() {
        String[] iterator = RuleLists.manufacturers;
        for (String manufacturer : iterator) {
            if (Build.MANUFACTURER.contains(manufacturer)) {
                report(ObfuscatedStrings.decrypt("A9FC7EE28DD8D59A421FF391AFDE91B4C2E327CE4AA5E9D34C"), manufacturer);
                return true;
            }
        }
        return false;
    }

    public final boolean checkModel() {
        String[] iterator = RuleLists.models;
        for (String model : iterator) {
            if (Build.MODEL.contains(model)) {
                report(ObfuscatedStrings.decrypt("A9FC7EE28DD8D59A421FF391AFDE9FBED2E9"), model);
                return true;
            }
        }
        return false;
    }

    public final boolean checkBuildUser() {
        // checkBuildUser and checkBuildHost each test one looked-up value against a single decoded
        // constant.
        return checkPropertyAgainstList(ObfuscatedStrings.decrypt("B8FB35E389FCCA8B000EEB9FA9F59FA8DA"),
                new String[]{ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A4FB63"))},
                ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FC7EE28DD8D59A421FF391AFC39CBBC3E329DF53")));
    }

    public final boolean checkProduct() {
        String[] iterator = RuleLists.products;
        for (String product : iterator) {
            String ro_product_brand = Build.PRODUCT;
            // Unlike the other Build loops, this one checks for null first, so a null
            // Build.PRODUCT returns false.
            if (ro_product_brand != null && ro_product_brand.contains(product)) {
                report(ObfuscatedStrings.decrypt("A9FC7EE28DD8D59A421FF391AFC382B5D3F025D9"), product);
                return true;
            }
        }
        return false;
    }

    public final boolean checkBuildHost() {
        return checkPropertyAgainstList(ObfuscatedStrings.decrypt("B8FB35E393F4D48B000EF591B9E693AE"),
                new String[]{ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A4FB63"))},
                ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FC7EE28DD8D59A421FF391AFC382B5D3F025D9")));
    }

    public final boolean checkNativeHooks() {
        boolean detected = false;
        StringArrayKey[] iterator = RuleLists.packageGroups;
        // For each RuleLists.packageGroups key, it looks up a decoded prefix plus key.name and
        // skips the group if the result is null. A key with null values goes to checkPackageOnly,
        // and any other key goes to checkPackageList. Because |= is used, every group is checked
        // and reported instead of stopping at the first hit.
        for (StringArrayKey key : iterator) {
            String prefix = ObfuscatedStrings.decrypt("ADF16FF194F2C8CF");
            String property = ListLookup.lookup(prefix + key.name);
            if (property != null) {
                detected |= key.values == null ? checkPackageOnly(key, property)
                        : checkPackageList(key, property);
            }
        }
        return detected;
    }

    public final boolean checkRadioVersion() {
        // A null radio version returns false. Otherwise the whole string must equal the constant
        // ignoring case; containing it is not enough.
        if (Build.getRadioVersion() == null
                || !Build.getRadioVersion().equalsIgnoreCase(ObfuscatedStrings.decrypt("FBBA2BAFD6B388")))
            return false;
        String logTag = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FC7EE28DD8D59A421FF391AFC191BEDEEA"));
        String found = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("FBBA2BAFD6B388"));
        report(logTag, found);
        return true;
    }

    public final boolean checkSerial() {
        String ro_serialno = Build.SERIAL;
        // Same shape as checkBoard, applied to Build.SERIAL.
        if (ro_serialno == null
                || !ro_serialno.toLowerCase().contains(ObfuscatedStrings.decrypt("A4FB63")))
            return false;
        String logTag = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FC7EE28DD8D59A421FF391AFC095A8DEE42A"));
        String found = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A4FB63"));
        report(logTag, found);
        return true;
    }

    public final boolean checkInstalledApps() {
        // A new AppScanner scans on each call. Only the first entry found is reported, once with
        // its packageName and once with its getVersion value; later entries are not reported.
        List<AppScanner.ScannedApp> apps = new AppScanner().scan();
        if (apps.isEmpty()) {
            return false;
        }
        report(ObfuscatedStrings.decrypt("A9FC7EE28DD8D59A421FF391AFD182BBD9E1"), apps.get(0).packageName);
        report(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ACF570E4A2F8CE864D1BD78CB2F599B6D2")), apps.get(0).getVersion());
        return true;
    }

    public final boolean checkKernelVersion() {
        // The same lowercase line scan as the other file checks, with a short search string.
        return scanFileForPattern(ObfuscatedStrings.decrypt("E5E469EE85B2CB8A4218A893BCE383"),
                ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FC7EE28DD0D99F5D")),
                ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A4FB63")));
    }
}
