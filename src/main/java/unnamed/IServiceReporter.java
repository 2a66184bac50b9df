package unnamed;

/**
 * What a DataSender reports through (AppMetrica's rtm.client package is absent from the served
 * mobmetricalib 3.16.2).
 */
public interface IServiceReporter {
}
