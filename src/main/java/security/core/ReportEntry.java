/*
 * Extends ExtendedReport's JSON with one nested object built from a label and two optional lists
 * of JsonWritable items. toJson takes the parent JSON and adds that object, or throws when there
 * is nothing to report. buildList turns each non-empty list into its own object by letting every
 * non-null item write itself in, and always adds the label.
 */
package security.core;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.zallador.talsec_security.security.runner.RunnerComponents;

public final class ReportEntry extends ExtendedReport {

    public static final String KEY_LIST_A = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A3FA7DEE"));
    public static final String KEY_LIST_B = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ACF17AF593EFDDBB4B0DF397B3F4B9BDD9EA34C85A"));
    public static final String KEY_FLAG = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BEED6BE4"));
    public static final String KEY_ENTRIES = ObfuscatedStrings.decrypt("A3FA78E882F8D69B7C1BF791AFE7");

    public final String label;
    public final List firstList;
    public final List secondList;

    /**
     * The lists are kept by reference, so later changes to them show up in the next toJson.
     */
    public ReportEntry(CheckContext probeData, RunnerComponents reporterData, String tag, List primaryItems, List alternativeItems, CheckResultMap cache, String errorTag, boolean active) {
        super(probeData, reporterData, cache, errorTag, active);
        label = tag;
        firstList = primaryItems;
        secondList = alternativeItems;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();

        // Needs a non-null label and at least one non-empty list: label "x" with an empty first
        // list and a one-item second list passes, while a null label always throws.
        if (label != null && (firstList != null && !firstList.isEmpty() || secondList != null && !secondList.isEmpty())) {
            JSONObject listsJson = buildList();
            json.put(KEY_ENTRIES, listsJson);
        } else {
            throw new JSONException(ObfuscatedStrings.decrypt("88F57FA187EFDF9A431BE98AFDFA9EFAFDF629C3"));
        }

        return json;
    }

    /**
     * Items must implement JsonWritable or the cast throws ClassCastException; null items are
     * skipped.
     */
    public final JSONObject buildList() throws JSONException {
        JSONObject entry = new JSONObject();

        if (this.firstList != null && !this.firstList.isEmpty()) {
            JSONObject listA = new JSONObject();
            Iterator aIterator = this.firstList.iterator();

            while (aIterator.hasNext()) {
                JsonWritable a = (JsonWritable) aIterator.next();
                if (a != null) {
                    // Each item adds its own key; with StringJsonEntry items, a repeated key keeps
                    // the later value.
                    a.putInto(listA);
                }
            }

            // The first list's object is added only when that list has items, so an absent key
            // means the list was empty or null.
            entry.put(ObfuscatedStrings.decrypt("A3FA7DEE"), listA);
        }

        if (this.secondList != null && !this.secondList.isEmpty()) {
            JSONObject listB = new JSONObject();
            Iterator bIterator = this.secondList.iterator();

            while (bIterator.hasNext()) {
                JsonWritable b = (JsonWritable) bIterator.next();
                if (b != null) {
                    b.putInto(listB);
                }
            }

            entry.put(ObfuscatedStrings.decrypt("ACF17AF593EFDDBB4B0DF397B3F4B9BDD9EA34C85A"), listB);
        }

        // Written last and always, even when buildList is called directly with both lists empty.
        entry.put(ObfuscatedStrings.decrypt("BEED6BE4"), label);
        return entry;
    }
}
