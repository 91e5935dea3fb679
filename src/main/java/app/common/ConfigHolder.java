/*
 * Wraps a single TargetConfig, fixed at construction and exposed as a public final field.
 */
package app.common;

public final class ConfigHolder
{
    public final TargetConfig config;

    public ConfigHolder(TargetConfig cfg) {
        this.config = cfg;
    }
}
