/*
 * Adapts a Consumer callback to a ResultSink by casting each value to ConfigLoader.Result.
 */
package unnamed;

import androidx.core.util.Consumer;

public final class ResultForwarder implements Consumer {
    public final ResultSink target;

    public ResultForwarder(ResultSink target) {
        this.target = target;
    }

    @Override
    public final void accept(Object t) {
        ConfigLoader.Result result = (ConfigLoader.Result) t;
        // A null value is replaced by a Result built with -3, so the target never receives null.
        if (result == null) {
            result = new ConfigLoader.Result(-3);
        }
        target.deliver(result);
    }
}
