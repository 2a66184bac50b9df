/*
 * Plugin that holds a pair of a Config and a context element, and is reached through the shared
 * FEATURE factory under KEY, named "DefaultRequest". The factory builds a plugin from a pair. On
 * install it checks both arguments and registers a DefaultRequestInterceptor at the INSTALL phase
 * of the scope's pipeline. Config gathers headers, parameters and a client context map, all
 * starting empty.
 */
package unnamed;

public final class DefaultRequestPlugin {
    public final Pair<Config, ContextElement> attributes;

    public static final class DefaultRequestFeature implements PluginFactory {
        @Override
        public final void install(final Object obj, final PipelineScope scope) {
            // The object must be a DefaultRequestPlugin; any other type throws ClassCastException
            // before the parameter checks run.
            final DefaultRequestPlugin plugin = (DefaultRequestPlugin) obj;
            Preconditions.checkParameter(plugin, "plugin");
            Preconditions.checkParameter(scope, "scope");
            scope.pipeline.intercept(Phase.INSTALL, new DefaultRequestInterceptor(plugin, null));
        }

        @Override
        public final Object create(final Pair pair) {
            return new DefaultRequestPlugin(pair);
        }

        @Override
        public final AttributeKey<DefaultRequestPlugin> getKey() {
            return DefaultRequestPlugin.KEY;
        }
    }

    public static final class Config implements ConfigBlock {
        public final Headers headers = new Headers(0);
        public final Parameters parameters = new Parameters(0);
        public final MapCache clientContext = CapacityHelper.create();

        @Override
        public final Headers getHeaders() {
            return headers;
        }
    }

    public DefaultRequestPlugin() {
        throw null;
    }

    public DefaultRequestPlugin(final Pair attributes) {
        this.attributes = attributes;
    }

    public static final DefaultRequestFeature FEATURE = new DefaultRequestFeature();

    public static final AttributeKey<DefaultRequestPlugin> KEY = new AttributeKey<DefaultRequestPlugin>("DefaultRequest");
}
