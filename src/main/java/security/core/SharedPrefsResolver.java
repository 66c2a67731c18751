/*
 * Opens SharedPreferences under a name that is chosen once and then remembered by an empty marker
 * file, kept in a folder under the app's data directory. On construction it first looks for an
 * existing marker for any candidate name. If none is found, it forms every name-and-suffix
 * combination, picks one at random, and either renames a marker left under the plain original name
 * or creates a new one. Any exception in this process falls back to the original name. The
 * remaining methods are a thin string key-value wrapper over the opened preferences.
 */
package security.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public abstract class SharedPrefsResolver {
    /**
     * Appended to a preferences name to form that name's marker file name.
     */
    public static final String markerSuffix = ObfuscatedStrings.decrypt("E4EC76ED");
    /**
     * The suffix order sets lookup priority in findExisting. Suffixes form the outer loop there,
     * so an earlier suffix wins over an earlier name. There are 30 entries.
     */
    public static final String[] suffixes = {
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("FECE52C3BFE4F1807628E1CF85EBB49BF9CC12C56DE4DEDC531A253128A3F29EBB")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("AFEC54E7DFE4F5964614DF9CA9D880A285EA1CF90883FAC476")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("89A36AC2AAFAFE96473DEBCEB2E29DE38FD007DC67")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("9DA17AC7ABDFEA807B4ECABDABD89CE9DFC22AC57C95C2C5444900173093B88E86D168F88ADBCEA8")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("85F87DB989FAF5A61D3FFFB2A9C485ECE3B377CF7996ECFB681A28333783E5FAADE14DB989F0FC83")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("AFF871B593A8FC9F6F0AE4CF85C59B91D6F571C1069BDED37216252B22A2CD8C92E570EAA2A8D78A")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("8ED22FC297EE8F954A04B78CBBF2938BFBD335D40AB6D4D94A743335198CC7A183CD5F")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("80E47FEF87F0C1BC7438B6CBE5E49498FBD500DF66E1D1C6504921296ABAC4A49DEE28F3A9FC80DD")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("82A55DEE96E7FFAD433BCCB999A2BCB2DBF114FB7D9DE28F587B04213798C1B09FD56BCD8C")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("9FC151B8D1A5D1806817B39784FFB78BD5D014FF5391F5C34B445E5525F3CB98F2F64C")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("8DA778FBD5FFFD896B15C0CE9BCBB2BCF1D003987C92E8EE6C6E205339BBF6A898D2")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("FCE561B8A1EFF0DB1F12CF9DAFC59190EEDD21F75699CADE5C645B151589B28582F2")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("AFC148D79CF6ECB6664DE9AEB5DA9C8CE3E113C776A2FFE4496B5B2662A6B293F3C479EFB6DB")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A8FF4BF293C8DC986B0EE4CCE4E6C1BDFBD704954CA7DDF309502325158ED49098A25DF9B0F98F95")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A4F859B6D3C48BD71B3DE1B199DAC2ADD4D00CFD67BFD7F0096E2E57308EE28686FB74")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("84D07FB3A0ECCE851C48C4B09AC6B3E287D375E90C83F1D376701F543F8FE3A0B0DB78D785CADC807B19CE9AB0F7958DCE")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("84F873D3B6D0D3997E0BECB6AEEB85B78EE604D70E93F4FA735B3F3365F8C780F2AD52C58ADC")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A7D32FE6A4F0D5A71B4BFD84BCFA938D8EEB04EF7DE9DAD16F102410039EFAADF9A058EA80CBCBBD")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("9DA57DD184D7C88B1A0CF29F8ACBB5BCE4CA0F9B4699CB834E7A022D1EB9C4A69BE770D8")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BDC37AC5A9DCECD8182CE4A694A398B3F5C91CFA67E0D5F50F48590116A4F0F892FB5AEDA1D7C99D")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("F9FE5DD98BFAE8DD4617F3A68EF9A4A3FED625FF4C85E8F70941225C0099C39CA1A62D")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("8FF049F980D4D1BE7412C099A5D4B6A2C3D129DE49E4D8C14A51502B30BDC2BC9DFE73D8ADEBF29B")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("90C12AC8DED189AB5929EA8789E38693CEED0F945F81F9F27756012A2581E7F2BFFC77B0B0F9CF80")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("AED06BD880D5F1951E28E1B0BBFEB190F9FC07F55DA0FEF34F6E2F2B36A6C5AC98F92ED6D6DAEE88")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BFFD5FEEDECAD3965C35F6AAE4D5C5EFF3FC23956DB3A2C24B63300E24B2C8FDBEFA69B1")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("9DD849F082EEC896481CB3B697D4C3B4F5F503D56FA2A9FA0E4602")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABA363B38CA8D1896704E58FBFDEC4B7F2F50E9449A8F9E248752F021FFAE7B3ACC554")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("8CFA5DF3A1F2E88E1C35B1B0B1C3A0A2EDED21E60A9CEEEC6A46250E24A8F4BFF3FE7CF88EF28E8A")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A2E263B889F48DA55713EEB58DABBB9CE4CD23DF77A2E28E664F10513093F5FDBAF170CD8DC5FBB7")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("87DC6CC284FE8FDA4F2CCF9A8EF4B5EACEC72FE9"))};
    /**
     * Framed by separators so it can sit between the app data directory path and a file name when
     * the two are concatenated.
     */
    public static final String folderPath = File.separatorChar + ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B9FC7AF383F9E79F5C1BE18D"))
            + File.separatorChar;
    public final SharedPreferences prefs;

    public SharedPrefsResolver(Context context, String originalName, String[] possibleNames) {

        // The name is resolved before the preferences are opened, so the marker and the
        // preferences file agree from the very first access.
        final var name = resolvePrefsName(context, originalName, possibleNames);
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // Picks the preferences name; a marker file in folderPath remembers the choice.
    public final String resolvePrefsName(Context context, String originalName, String[] possibleNames) {

        try {
            var existingName = findExisting(context, possibleNames);
            // A name found through its marker is reused, so later starts open the same preferences
            // file and no new marker is made.
            if (!existingName.isEmpty())
                return existingName;

            var suffixedNames = new LinkedList<String>();
            fillCandidates(possibleNames, suffixedNames);
            // The boolean result is not checked, because an existing folder also returns false. If
            // the folder is still missing, the marker step below throws and the catch returns
            // originalName.
            new File(context.getFilesDir().getParent() + folderPath).mkdir();
            // With 2 possible names and 30 suffixes the list holds 60 entries, and nextInt(60)
            // picks an index from 0 to 59. An empty possibleNames array gives an empty list,
            // nextInt(0) throws IllegalArgumentException, and the catch returns originalName.
            String selectedName = suffixedNames.get(new Random().nextInt(suffixedNames.size()));
            // A marker stored under the bare original name is moved to the chosen name rather than
            // left beside a new marker.
            if (markerExists(context, originalName))
                renameMarker(context, originalName, selectedName);
            else
                createMarker(context, selectedName);
            return selectedName;
        } catch (Exception e) {
            // An example failure is a rename that fails or createNewFile finding the file already
            // there. Either way the unsuffixed name is used, and since no marker records a choice,
            // the next construction runs the resolution again.
            return originalName;
        }
    }

    public void put(String key, String data) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, data);
        // apply updates the in-memory values at once and writes to disk asynchronously. It gives
        // the caller no success result.
        edit.apply();
    }

    public String get(String key) {
        // Returns null when the key is absent. A non-string value stored under the key makes
        // getString throw ClassCastException.
        return prefs.getString(key, null);
    }

    public void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        // Clearing removes the stored values but leaves the marker file, so the same preferences
        // name stays chosen.
        editor.apply();
    }

    public boolean hasValue(String key) {
        // contains is true even for a key stored with a null value, so hasValue and a non-null get
        // can disagree.
        return prefs.contains(key);
    }

    public void removeValue(String key) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(key);
        edit.apply();
    }

    public final String findExisting(Context context, String[] possibleNames) {
        for (String s : suffixes) {
            for (String name : possibleNames) {
                // Paths are built from the parent of getFilesDir, the app's data directory, not
                // from inside files. The first matching marker returns the name joined with its
                // suffix.
                if (new File(context.getFilesDir().getParent() + folderPath + name + s + markerSuffix).exists())
                    return name + s;
            }
        }
        return ObfuscatedStrings.decrypt("");
    }

    public final void createMarker(Context context, String name) throws IOException {
        File marker = new File(context.getFilesDir().getParent() + folderPath + name + markerSuffix);
        // createNewFile returns false when the file already exists. That result is turned into an
        // IOException, which resolvePrefsName answers by falling back to the original name.
        if (!marker.createNewFile())
            throw new IOException(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("99FC7AF383F998BF5C1BE19BAFF69EB9D2F666C05FB7F2D51E44000837EAE8A3A4E03BE289E8D48B4059F3DEBFF6D0B9C5E027D95BB4BBD447020F0D3EAFF3B3B9E07EEC")));
    }

    public final void renameMarker(Context context, String oldName, String suffixedName) throws IOException {
        File markerOld = new File(context.getFilesDir().getParent() + folderPath + oldName + markerSuffix);
        File markerNew = new File(context.getFilesDir().getParent() + folderPath + suffixedName + ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("E4EC76ED")));
        // renameTo reports failure by returning false rather than throwing, so the result is
        // converted into an exception here. This lets the caller's catch handle it.
        if (!markerOld.renameTo(markerNew)) {
            throw new IOException(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("85F67DF495FED99B4711E9DEB0FA97A8D6F12FC250F0F8D94B4E0D0A75BEA0B8AFFA7AEC83BDD79D4719EE90BCFFD08ED6E935C85DF0E8DE5F500C0072BAF2AFACF169E488FEDD9C")));
        }
    }

    /**
     * Appends to the caller's list without clearing it, in suffix-major order, which matches
     * findExisting's search order. For names a and b with suffixes s1 and s2, it yields a+s1,
     * b+s1, a+s2, b+s2.
     */
    public final void fillCandidates(String[] possibleNames, List<String> suffixedNames) {
        for (String suffix : suffixes) {
            for (String possibleName : possibleNames) {
                suffixedNames.add(possibleName + suffix);
            }
        }
    }

    public final boolean markerExists(Context context, String name) {
        // resolvePrefsName calls this with the unsuffixed original name. It looks for the marker
        // that would be renamed, not for any suffixed candidate.
        return new File(context.getFilesDir().getParent() + folderPath + name + markerSuffix).exists();
    }

}
