/*
 * Adapts any DataSource2 into a flow source. The constructor turns the delegate's content into one
 * channel chosen by its kind, the metadata getters forward to the delegate, and getFlowValue wraps
 * that channel with ChannelUtils.observe using the call context, the delegate's timeout and the
 * block.
 */
package unnamed;

public final class FlowSourceImpl
extends DataSource2.FlowSource {
    public final DataSource2 delegate;
    public final Continuation2 callContext;
    public final Connection flow;
    public final BuilderBlock<Long, Long, Awaiter<? super VoidResult>, Object> block;

    public FlowSourceImpl(DataSource2 dataSource2, CallContext callContextValue, BuilderBlock block) {
        Connection connection3;
        ParamChecks.checkNotNull(dataSource2, "delegate");
        ParamChecks.checkNotNull(callContextValue, "callContext");
        this.callContext = callContextValue;
        this.block = block;
        // the source channel depends on the kind of the delegate
        if (dataSource2 instanceof DataSource2.BytesSource) {
            // CommonUtils.channelOf builds the channel from the delegate's byte array.
            connection3 = CommonUtils.channelOf(((DataSource2.BytesSource)dataSource2).getBytesValue());
        } else if (dataSource2 instanceof DataSource2.NullSource) {
            // A null-content delegate uses the shared empty connection from
            // Connection.Shared.EMPTY.
            connection3 = (Connection) Connection.Shared.EMPTY.getValue();
        } else if (dataSource2 instanceof DataSource2.FlowSource) {
            connection3 = ((DataSource2.FlowSource)dataSource2).getFlowValue();
        } else if (dataSource2 instanceof DataSource2.ObjectSource) {
            // Object content has no ready bytes, so a writer is launched in AppScope with the call
            // context and a DelegateWriter, and that writer's channel becomes the source.
            connection3 = CommonUtils.launchWriter(AppScope.INSTANCE, callContextValue, true, new DelegateWriter(dataSource2, null)).channel;
        } else {
            // Reached for a DataSource2 that is none of the four kinds.
            throw new UnmatchedBranchException();
        }
        this.flow = connection3;
        this.delegate = dataSource2;
    }

    @Override
    public Long getTimeout() {
        return this.delegate.getTimeout();
    }

    @Override
    public Credentials getCredentials() {
        return this.delegate.getCredentials();
    }

    @Override
    public DataSource getDefaultSource() {
        return this.delegate.getDefaultSource();
    }

    @Override
    public SessionValue getSessionValue() {
        return this.delegate.getSessionValue();
    }

    @Override
    public Connection getFlowValue() {
        return ChannelUtils.observe(this.flow, this.callContext, this.getTimeout(), this.block);
    }
}
