/*
 * A TargetBuilderProvider that always reports itself available, passes builder creation to
 * TargetConfig.forTarget, and reports level 8 when the Android Application class loads, else 3.
 */
package app.common;

import targets.TargetBuilder;
import targets.TargetBuilderProvider;

public final class PlatformResolver extends TargetBuilderProvider {
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public TargetBuilder newBuilder(String host) {
        return TargetConfig.forTarget(host);
    }

    @Override
    public int detectPlatformLevel() {
        ClassLoader loader = PlatformResolver.class.getClassLoader();
        try {
            // Passing false loads the class without running its static initializers.
            Class.forName("android.app.Application", false, loader);
            return 8;
        } catch (Exception e) {
            return 3;
        }
    }
}
