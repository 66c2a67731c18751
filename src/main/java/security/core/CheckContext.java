/*
 * Gives checks and reports the app's definition entry and the shared result map that every check
 * writes into.
 */
package security.core;

import com.zallador.talsec_security.security.runner.CheckDefinitions;

/**
 * What the checks and reports know of the app, and where the checks record their results.
 */
public interface CheckContext {
    CheckDefinitions.Entry getEntry();

    CheckResultMap getResults();
}
