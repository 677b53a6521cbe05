// Stand-in for the desugar runtime's ThrowableExtension, which no registry serves: only the member the app calls.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    /**
     * Always prints directly, with none of the real desugar runtime's strategy dispatch.
     */
    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}
