/*
 * Pairs a service reporter with the descriptor of the app it reports for; both are fixed at
 * construction, and the class has no behaviour.
 */
package unnamed;

/**
 * The sender of an application's real-time monitoring data: the reporter it goes through and whom
 * it is for. Nothing is sent: the build has no such service (AppMetrica's rtm.client package is
 * absent from the served mobmetricalib 3.16.2).
 */
public final class DataSender {
    public final IServiceReporter reporter;
    public final ReporterDescriptor descriptor;

    public DataSender(IServiceReporter reporter, ReporterDescriptor descriptor) {
        this.reporter = reporter;
        this.descriptor = descriptor;
    }
}
