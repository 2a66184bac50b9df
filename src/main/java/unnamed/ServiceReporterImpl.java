/*
 * An IServiceReporter implementation that adds no members of its own.
 */
package unnamed;

public final class ServiceReporterImpl implements IServiceReporter {

}
