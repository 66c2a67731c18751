/*
 * Pairs a PackageInfo with a package name as a Parcelable value, so the pair can be written into a
 * Parcel and read back. writeToParcel and the Creator handle the two fields in the same order, and
 * equals and hashCode both depend on both fields.
 */
package app.security;

import security.core.ObfuscatedStrings;

import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class InstalledPackage implements Parcelable {
    public static final Parcelable.Creator<InstalledPackage> CREATOR = new InstalledPackageCreator();
    public final PackageInfo packageInfo;
    public final String packageName;

    public static final class InstalledPackageCreator implements Parcelable.Creator<InstalledPackage> {
        @Override
        public final InstalledPackage createFromParcel(Parcel parcel) {
            // Reads the fields in the order writeToParcel writes them, PackageInfo first and then
            // the name; changing one order without the other would misread the parcel. The
            // PackageInfo is loaded with this class's class loader.
            return new InstalledPackage((PackageInfo) parcel.readParcelable(InstalledPackage.class.getClassLoader()), parcel.readString());
        }

        @Override
        public final InstalledPackage[] newArray(int size) {
            return new InstalledPackage[size];
        }
    }

    public InstalledPackage(PackageInfo packageInfo, String packageName) {
        this.packageInfo = packageInfo;
        this.packageName = packageName;
    }

    public final PackageInfo getPackageInfo() {
        return this.packageInfo;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    @Override
    public final int describeContents() {
        // The parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InstalledPackage)) {
            return false;
        }
        InstalledPackage installedPackage = (InstalledPackage) obj;
        // Two instances are equal only when both the PackageInfo and the name match under
        // Objects.equals, which also treats two nulls as equal.
        if (!Objects.equals(this.packageInfo, installedPackage.packageInfo)) {
            return false;
        }
        if (Objects.equals(this.packageName, installedPackage.packageName)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Calls hashCode on both fields, so both must be non-null here. The name's hash is added
        // to 31 times the PackageInfo's hash, which keeps the result consistent with equals.
        return this.packageName.hashCode() + (this.packageInfo.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return ObfuscatedStrings.decrypt("99E168F18FFED1805B0DC68EADDA9EBCD8AD36CC5DBBFAD15B6B07023DF7") + this.packageInfo + ObfuscatedStrings.decrypt("E6B469E487EED78113") + this.packageName + ')';
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The flags are passed through to the PackageInfo's own parcel writer.
        parcel.writeParcelable(this.packageInfo, flags);
        parcel.writeString(this.packageName);
    }
}
