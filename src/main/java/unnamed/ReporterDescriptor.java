/*
 * An immutable pair of an application id and a flag telling whether settings come from a config
 * file, describing one DataSender.
 */
package unnamed;

/**
 * Which application a DataSender reports for, and whether its settings come from a config file
 * (AppMetrica's rtm.client package is absent from the served mobmetricalib 3.16.2).
 */
public final class ReporterDescriptor {
    public final String applicationId;
    /**
     * Fixed at construction, like applicationId.
     */
    public final boolean configFile;

    public ReporterDescriptor(String applicationId, boolean configFile) {
        this.applicationId = applicationId;
        this.configFile = configFile;
    }
}
