/*
 * Value type that pairs a required name with an optional string array and compares both by
 * content, so that it can serve as a map or set key.
 */
package security.core;

import java.util.Arrays;

public final class StringArrayKey {

    public final String name;
    public final String[] values;

    public StringArrayKey(String name, String[] values) {
        util.ArgChecks.checkNotNull(name, ObfuscatedStrings.decrypt("A4F576E4"));
        this.name = name;
        this.values = values;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // A null argument, or any other class, returns false here, which means the null check that
        // follows always passes.
        Class cls = obj != null ? obj.getClass() : null;
        if (!java.util.Objects.equals(StringArrayKey.class, cls)) {
            return false;
        }

        util.ArgChecks.checkNotNull(obj, ObfuscatedStrings.decrypt("A4E177EDC6FED9814011F3DEBFF6D0B9D6F6328D4ABFBBD8514C440A27A6ECEABEED6BE4C6FED782001FEF9BBCF799AED2E668D95FBCE8D35D7D1A0131BFF2A3BEED35F283FECD9D470AFED0B8FE85B6D6F129DF1080E9D94E471B102B"));
        StringArrayKey other = (StringArrayKey) obj;

        if (!java.util.Objects.equals(this.name, other.name)) {
            return false;
        }

        // Arrays.equals compares the arrays element by element. Two null arrays are equal, but a
        // null array and an empty array are not.
        if (this.values != null) {
            if (other.values == null) {
                return false;
            }
            if (!Arrays.equals(this.values, other.values)) {
                return false;
            }
        } else if (other.values != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: the same name with element-equal arrays gives the same hash. A null
        // array contributes 0, so a name with a null array hashes to name.hashCode() * 31.
        int h = this.name.hashCode();
        h = h * 31 + (this.values != null ? Arrays.hashCode(this.values) : 0);
        return h;
    }

    @Override
    public String toString() {
        return ObfuscatedStrings.decrypt("9AE674F183EFCC960610E693B8AE") + this.name
                + ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("E6B46DE08AE8DDD2")) + Arrays.toString(this.values) + ")";
    }
}
