/*
 * Gathers a snapshot of device attributes: biometric and keyguard helpers, a global setting, Play
 * services availability, whether one package is installed, the security patch level, three
 * lookups, a file's first line and two reflected boolean properties. Most values are read once in
 * the constructor and kept in final fields, so their getters return what held at construction
 * time. Biometric status, keyguard state and system info are instead queried through stored
 * helpers on each call. The lookup and reflection readers turn failures into a fixed error string
 * instead of throwing.
 */
package security.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.biometric.BiometricManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfoCollector {

    /**
     * Decodes the same input that the readers decode inline on failure, so it equals the error
     * value they return.
     */
    public static final String ERROR_VALUE = ObfuscatedStrings.decrypt("AFE669EE94");

    public final boolean globalSettingEnabled;
    public final boolean playServicesAvailable;
    public final boolean packageInstalled;
    /**
     * Null when neither permission check in the constructor passed; getBiometricStatus then
     * returns null.
     */
    public final BiometricManager biometric;
    public final KeyguardChecker deviceState;
    public final SystemInfoProvider systemInfo;
    public final String lookupTertiary;
    public final String lookupPrimary;
    public final String securityPatch;
    public final String propertyFlagA;
    public final String propertyFlagB;
    public final String fileState;
    public final String lookupSecondary;

    public DeviceInfoCollector(Context context) {
        // BiometricManager is created only if one of the two permissions is granted; below SDK 28
        // only the second permission counts.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                || context.checkSelfPermission(ObfuscatedStrings.decrypt("ABFA7FF389F4DCC15E1BF593B4E083B3D8EB68F86D95C4F4776D24210698C989")) != PackageManager.PERMISSION_GRANTED)
                && context.checkSelfPermission(ObfuscatedStrings.decrypt("ABFA7FF389F4DCC15E1BF593B4E083B3D8EB68F86D95C4F0776C2E21009AD28384C0")) != PackageManager.PERMISSION_GRANTED) {
            biometric = null;
        } else {
            biometric = BiometricManager.from(context);
        }
        deviceState = KeyguardChecker.from(context);
        systemInfo = new SystemInfoProvider(context);
        globalSettingEnabled = isGlobalSettingEnabled(context);
        playServicesAvailable = checkPlayServices(context);
        packageInstalled = checkPackageInstalled(context);
        securityPatch = readSecurityPatch();
        lookupPrimary = readLookupPrimary();
        lookupSecondary = readLookupSecondary();
        lookupTertiary = readLookupTertiary();
        fileState = readFileState();
        propertyFlagA = readBooleanProperty(ObfuscatedStrings.decrypt("A3E748C4AAF4D69A563BE99FBFFF95BE"));
        propertyFlagB = readBooleanProperty(ObfuscatedStrings.decrypt("A3E748C4AAF4D69A563BE998B2E193BFD3"));
    }

    public String getGlobalSettingEnabledString() {
        return String.valueOf(globalSettingEnabled);
    }

    public String getBiometricStatus() {
        if (biometric == null) {
            return null;
        }
        try {
            // Maps canAuthenticate with BIOMETRIC_WEAK onto four strings. Success gets one string.
            // Unavailable and absent hardware share a second. No enrolled biometrics gets a third.
            // Every other status code falls to the error value.
            switch (biometric.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    return ObfuscatedStrings.decrypt("ABF76FE890F8");
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    return ObfuscatedStrings.decrypt("A4FB53E094F9CF8E5C1B");
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    return ObfuscatedStrings.decrypt("A4FB75E4A3F3CA804212E29A");
                default:
                    return ObfuscatedStrings.decrypt("AFE669EE94");
            }
        } catch (SecurityException e) {
            // A SecurityException from canAuthenticate yields null, the same as when no manager
            // was created.
            return null;
        }
    }

    public String getLookupTertiary() {
        return lookupTertiary;
    }

    public String getLookupPrimary() {
        return lookupPrimary;
    }

    public boolean isPlayServicesAvailable() {
        return playServicesAvailable;
    }

    public boolean isPackageInstalled() {
        return packageInstalled;
    }

    public String getSystemInfo() {
        return systemInfo.getInfo().toString();
    }

    public String getDeviceState() {
        // A null deviceState returns the error value; otherwise one of two strings is chosen by
        // isSecure().
        if (deviceState == null) {
            return ObfuscatedStrings.decrypt("AFE669EE94");
        }
        return deviceState.isSecure()
                ? ObfuscatedStrings.decrypt("A6FB78EA83F9")
                : ObfuscatedStrings.decrypt("BFFA77EE85F6DD8B");
    }

    public final boolean isGlobalSettingEnabled(Context context) {
        // Only a stored value of exactly 1 counts as enabled; 0 and every other number count as
        // disabled.
        return readGlobalSetting(context) == 1;
    }

    public final int readGlobalSetting(Context context) {
        // The default 0 is returned when the setting is absent, so a device without it reads as
        // disabled.
        return Settings.Global.getInt(
                context.getContentResolver(),
                ObfuscatedStrings.decrypt("ABF079DE83F3D98D421BE3"),
                0
        );
    }

    public final boolean checkPlayServices(Context context) {
        // Any status other than SUCCESS counts as unavailable.
        return GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public final boolean checkPackageInstalled(Context context) {
        // A null context gives false rather than a NullPointerException from getPackageManager.
        if (context == null) {
            return false;
        }
        try {
            // An absent package makes getPackageInfo throw NameNotFoundException, which maps to
            // false below.
            return context.getPackageManager().getPackageInfo(ObfuscatedStrings.decrypt("A9FB76AF8EE8D9984B17A996AAFA94"), PackageManager.GET_META_DATA) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public final String readLookupTertiary() {
        return lookupValue(ObfuscatedStrings.decrypt("ADF16FF194F2C8CF5C11A99CB2FC84F4C4E02AC450A5E3"));
    }

    public final String readLookupPrimary() {
        return lookupValue(ObfuscatedStrings.decrypt("ADF16FF194F2C8CF5C11A99CA8FA9CBE99F623C157BEEECE"));
    }

    public String getSecurityPatch() {
        return securityPatch;
    }

    public final String lookupValue(String key) {
        try {
            String value = ListLookup.find(key);
            // A null or empty lookup result is replaced by a fixed placeholder, and any exception
            // from ListLookup becomes the error value, so callers of lookupValue never see an
            // exception.
            return value != null && !value.isEmpty() ? value : ObfuscatedStrings.decrypt("A4FB75E4");
        } catch (Exception e) {
            return ObfuscatedStrings.decrypt("AFE669EE94");
        }
    }

    public final String readSecurityPatch() {
        return Build.VERSION.SECURITY_PATCH;
    }

    public String getPropertyFlagA() {
        return propertyFlagA;
    }

    public String getPropertyFlagB() {
        return propertyFlagB;
    }

    public final String readBooleanProperty(String methodName) {
        try {
            // Calls a static boolean method by reflection
            Class<?> target = Class.forName(ObfuscatedStrings.decrypt("ABFA7FF389F4DCC1410DA9AD98DF99B4C2FD"));
            // invoke with a null receiver works only for a static method. A missing method, a
            // non-static method, a null or non-Boolean return, or a class that cannot be found all
            // throw and land in one of the catch blocks.
            boolean value = (boolean) target.getMethod(methodName).invoke(null);
            return String.valueOf(value);
        } catch (Exception e) {
            return ObfuscatedStrings.decrypt("AFE669EE94");
        } catch (Error e) {
            return ObfuscatedStrings.decrypt("AFE669EE94");
        }
    }

    public String getFileState() {
        return fileState;
    }

    public String getLookupSecondary() {
        return lookupSecondary;
    }

    public final String readLookupSecondary() {
        return lookupValue(ObfuscatedStrings.decrypt("ADF16FE488FBD79D4D1B"));
    }

    public final String readFileState() {
        File sourceFile = new File(ObfuscatedStrings.decrypt("E5E762F2C9FBCBC05D1BEB97B3E688F5D2EB20C24CB3FE"));
        String line;
        // try-with-resources closes the reader on every return path, including the early returns.
        try (BufferedReader reader = new BufferedReader(new FileReader(sourceFile))) {
            line = reader.readLine();
            // An empty file makes readLine return null, which maps to its own string before any
            // content test.
            if (line == null) {
                return ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A4FB75E4"));
            }
            // Only the first line is inspected, and the two tests run in order, so a line
            // containing both markers gets the first result.
            if (line.contains(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("FA")))) {
                return ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BAF169EC8FEECB86581B"));
            }
            if (line.contains(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("FB")))) {
                return ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("AFFA7DEE94FED18149"));
            }
            return ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BFFA70EF89EAD6"));
        } catch (IOException e) {
            return ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("AFE669EE94"));
        }
    }
}
