package security.core;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Copies a bundled asset to the app's internal storage, verifies its digest
 * and provides the resulting file path.
 */
public class AssetExtractor {

    public static final String ASSET_NAME =
            ObfuscatedStrings.decrypt("BEF577F283FE");

    public static final String FILE_NAME =
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BEF779"));

    public static final String EXPECTED_DIGEST =
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("AFE243D5A8DFCDD94429C59BB6E29389D6B700C071B8DED374522B2536ADF9ACBAF86DB6ABAE97B77809F4C3"));

    public final String path;

    /**
     * Any exception leaves path null, and null is the only failure signal callers get.
     */
    public AssetExtractor(Context context) {
        String result = null;
        try {
            result = extractAsset(context);
        } catch (Exception ignored) {
            // path stays null
        }
        this.path = result;
    }

    /**
     * @return absolute path to the extracted file, or {@code null} if extraction
     * failed or the digest did not match
     */
    public String getPath() {
        return path;
    }

    /**
     * Extracts the asset to internal files directory and verifies its digest.
     *
     * @return absolute file path if extracted and verified successfully; {@code null} otherwise
     */
    public final String extractAsset(Context context) {
        File target = new File(context.getFilesDir(), ObfuscatedStrings.decrypt("BEF779"));
        // An existing file is removed first. If it cannot be deleted, extraction stops and returns
        // null instead of writing over it.
        if (target.exists() && !target.delete()) {
            return null; // cannot overwrite existing file
        }
        try (InputStream is = context.getAssets().open(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BEF577F283FE")));
             FileOutputStream fos = new FileOutputStream(target)) {
            // copy file out from asset and calculate digest
            byte[] actualDigest = copyAndDigest(is, fos);
            final String encodedDigest = Base64.encodeToString(actualDigest, Base64.NO_WRAP);
            // The digest is compared as Base64 with NO_WRAP, so EXPECTED_DIGEST must have no line
            // breaks. On mismatch the copied file stays on disk, but no path is returned.
            if (!EXPECTED_DIGEST.equals(encodedDigest)) {
                return null;
            }
            // Flushed before the path is handed out; try-with-resources closes both streams
            // afterwards.
            fos.flush();
            return target.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies the asset stream to the output file while simultaneously
     * computing a digest of the written bytes.
     *
     * @return digest of the extracted file
     */
    public final byte[] copyAndDigest(InputStream in, OutputStream out)
            throws IOException, NoSuchAlgorithmException {
        final var digest = MessageDigest.getInstance(ObfuscatedStrings.decrypt("99DC5AACD4A88E"));
        // Copies in 8192-byte chunks, so asset size is not limited by memory.
        byte[] buffer = new byte[8192];
        int length;
        // Stops at end of stream. Each chunk goes to the file and the digest, so the digest covers
        // exactly the bytes written.
        while ((length = in.read(buffer)) > 0) {
            // write
            out.write(buffer, 0, length);
            // feed digest
            digest.update(buffer, 0, length);
        }
        return digest.digest();
    }

}
