package unnamed;

/**
 * Fragment strict mode as DispatchTask2 reads it (the build's fragment 1.3.6 has no
 * androidx.fragment.app.strictmode): the policy for fragments that set none of their own.
 */
public final class FragmentStrictMode {
    public static final FragmentStrictMode INSTANCE = new FragmentStrictMode();
    private final Policy defaultPolicy = new Policy();

    /** What is done on a violation; the default policy does nothing. */
    public static final class Policy {
        /** Told of each violation, when set. */
        public OnViolationListener listener;
    }

    public interface OnViolationListener {
        void onViolation(Violation violation);
    }

    public Policy getDefaultPolicy() {
        return defaultPolicy;
    }
}
