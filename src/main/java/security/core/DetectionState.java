/*
 * Immutable outcome of one check evaluation, which the check tasks turn into a report, a signal to
 * the app, or both.
 */
package security.core;

/**
 * Outcome of one evaluation. Each argument is true where its group found nothing: the first
 * group holds what the app is told about, the second what is only reported, and the third is
 * false when the evaluation itself failed.
 */
public final class DetectionState {
    public final boolean clean;
    public final boolean unreported;
    public final boolean completed;

    public DetectionState(boolean clean, boolean unreported, boolean completed) {
        this.clean = clean;
        this.unreported = unreported;
        this.completed = completed;
    }

    /**
     * Any group found something: the findings go into an incident report.
     */
    public boolean isIncomplete() {
        // Example: (true, false, true) gives true here but false from shouldBlock, so the finding
        // is reported without telling the app; (true, true, false) marks a failed evaluation the
        // same way.
        return !(clean && unreported && completed);
    }

    /**
     * The first group found something: the app is told through the runner.
     */
    public boolean shouldBlock() {
        // Ignores the other two fields, so a failed evaluation on its own never blocks.
        return !clean;
    }
}
