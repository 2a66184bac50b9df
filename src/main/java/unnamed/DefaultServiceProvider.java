package unnamed;

/** The built-in service provider. */
public final class DefaultServiceProvider implements ServiceProvider {
}
