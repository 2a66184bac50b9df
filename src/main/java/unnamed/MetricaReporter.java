package unnamed;

/**
 * A reporter of AppMetrica's real-time monitoring (its rtm.client package is absent from the served
 * mobmetricalib 3.16.2); ReporterConnector is one.
 */
public interface MetricaReporter {
}
