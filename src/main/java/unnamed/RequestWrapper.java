package unnamed;

/**
 * Holds the builder's method, url, body and attributes as they were at construction. Later
 * reassignment of the builder's fields is not seen. The coroutine context always comes from call.
 */
public final class RequestWrapper implements RequestData {
    public final Result call;

    public final RequestMethod method;
    public final RequestUrl url;
    public final DataSource body;
    public final AttributeMap attributes;

    public RequestWrapper(Result call, HttpClient builder) {
        this.call = call;

        this.method = builder.method;
        this.url = builder.url;
        this.body = builder.body;
        this.attributes = builder.attributes;
    }

    @Override
    public Continuation2 getCoroutineContext() {
        return this.call.getCoroutineContext();
    }

    @Override
    public DataSource getContent() {
        return this.body;
    }

    @Override
    public AttributeMap getAttributes() {
        return this.attributes;
    }

    @Override
    public RequestMethod getMethod() {
        return this.method;
    }

    @Override
    public RequestUrl getUrl() {
        return this.url;
    }

}
