/*
 * Keeps the single process-wide check context: the config's Entry and a CheckResultMap that the
 * checks share. getInstance creates it lazily under the class lock. Only the config and package
 * name from the first call are used, and later calls get the same object whatever they pass.
 */
package core;

import android.content.Context;

import app.security.SecurityConfig;
import com.zallador.talsec_security.security.runner.CheckDefinitions;
import com.zallador.talsec_security.security.runner.ReporterHandle;
import security.core.CheckContext;
import security.core.CheckResultMap;
import security.core.SecurityComponents;

/**
 * The one check context of the process.
 */
public final class DefaultCheckContext implements CheckContext {
    /**
     * volatile, so a value set inside the synchronized getInstance is seen by code reading the
     * field directly.
     */
    public static volatile DefaultCheckContext instance;

    public final CheckDefinitions.Entry entry;
    /**
     * One result map per context, created with it and never replaced.
     */
    public final CheckResultMap results = new CheckResultMap();

    public DefaultCheckContext(CheckDefinitions.Entry entry) {
        this.entry = entry;
    }

    public static synchronized DefaultCheckContext getInstance(SecurityComponents components, SecurityConfig config,
            Context context, ReporterHandle.Settings settings) {
        if (instance == null) {
            instance = new DefaultCheckContext(new CheckDefinitions.Entry(config, context.getPackageName()));
        }
        return instance;
    }

    @Override
    public CheckDefinitions.Entry getEntry() {
        return entry;
    }

    @Override
    public CheckResultMap getResults() {
        return results;
    }
}
