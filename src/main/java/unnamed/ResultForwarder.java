package unnamed;

public final class ResultForwarder implements ResultCallback {
    public final ResultSink target;

    public ResultForwarder(ResultSink target) {
        this.target = target;
    }

    @Override
    public final void accept(Object t) {
        ConfigLoader.LoadResult result = (ConfigLoader.LoadResult) t;
        if (result == null) {
            result = new ConfigLoader.LoadResult(-3);
        }
        target.deliver(result);
    }
}
