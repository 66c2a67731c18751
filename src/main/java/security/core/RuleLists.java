/*
 * Holds the candidate values that the emulator checks compare device properties, packages and
 * paths against. Every array is empty, so each loop over one runs zero times and no value from
 * these lists can ever match; filling an array is what makes its rule take effect.
 */
package security.core;

/**
 * The lists the emulator checks iterate. Their entries are hidden strings; a list whose entries the
 * code does not show is empty.
 */
public final class RuleLists {

    public static final String[] suDirectories = {};

    public static final String[] androidIds = {};

    public static final String[] buildTags = {};

    public static final String[] brands = {};

    public static final String[] devices = {};

    public static final String[] fingerprints = {};

    public static final String[] directories = {};

    public static final String[] hardwareNames = {};

    public static final String[] packageNames = {};

    public static final String[] manufacturers = {};

    public static final String[] models = {};

    public static final String[] products = {};

    /**
     * Properties whose presence (no values) or whose listed values mark an emulator.
     */
    public static final StringArrayKey[] packageGroups = {};
}
