/*
 * The constructor builds a DataSender over a new ServiceReporterImpl and a ReporterDescriptor of
 * its arguments.
 */
package unnamed;

public final class ReporterConnector implements MetricaReporter {
    public ReporterConnector(String applicationId, boolean configFile) {
        new DataSender(new ServiceReporterImpl(), new ReporterDescriptor(applicationId, configFile));
    }
}
