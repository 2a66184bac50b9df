/*
 * Holds a work request's id, WorkSpec and tags. Its Builder creates a fresh random id and a
 * WorkSpec keyed by that id that names DiagnosticsWorker as the worker class.
 */
package unnamed;

import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.workers.DiagnosticsWorker;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public abstract class WorkRequestBase {
    public UUID workId;
    public WorkSpec workSpec;
    public Set<String> tags;

    public WorkRequestBase(UUID id,
                                 WorkSpec workSpec,
                                 HashSet<String> tags) {

        this.workId = id;
        this.workSpec = workSpec;
        this.tags = tags;
    }



    public static abstract class Builder<B extends Builder<?, ?>, W extends WorkRequestBase> {

        /**
         * Field initializers run before the constructor body, so workId is already set when the
         * WorkSpec is built from its string form.
         */
        public UUID workId = UUID.randomUUID();
        public WorkSpec workSpec;
        public HashSet<String> tags;

        public Builder() {
            tags = new HashSet<>();
            workSpec = new WorkSpec(workId.toString(), DiagnosticsWorker.class.getName());
            // The worker class name is also added as a tag, so each builder starts with exactly
            // one tag.
            tags.add(DiagnosticsWorker.class.getName());
        }
    }
}
