package unnamed;

public final class WorkProgressInit {
    static {
        Logger2.createTag("WorkProgressUpdater");
    }
}
