package unnamed;

/**
 * Base payload. By default it has no timeout, credentials or session, and its default source is
 * EmptySource.
 */
public abstract class DataSource2 {
    public Long getTimeout() {
        return null;
    }

    public Credentials getCredentials() {
        return null;
    }

    public DataSource getDefaultSource() {
        return EmptySource.INSTANCE;
    }

    public SessionValue getSessionValue() {
        return null;
    }

    /**
     * FlowSourceImpl accepts only these four subtypes.
     */
    public static abstract class ObjectSource
    extends DataSource2 {
        public abstract Object getObjectValue();
    }

    public static abstract class NullSource
    extends DataSource2 {
    }

    public static abstract class FlowSource
    extends DataSource2 {
        public abstract Connection getFlowValue();
    }

    public static abstract class BytesSource
    extends DataSource2 {
        public abstract byte[] getBytesValue();
    }
}
