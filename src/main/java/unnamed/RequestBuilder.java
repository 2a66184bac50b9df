package unnamed;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class RequestBuilder implements MessageBuilder {
   public final UrlBuilder requestData;
   public RequestMethod engine;
   public final HeadersBuilder pipeline;
   public Object body;
   public Job executor;
   public final MapCache attributes;

   public RequestBuilder() {
      this.requestData = new UrlBuilder(0);
      this.engine = RequestMethod.DEFAULT;
      this.pipeline = new HeadersBuilder(0);
      this.body = EmptyBody.INSTANCE;
      this.executor = new SupervisorJob(null);
      this.attributes = ResultFactory.create();
   }

   /**
    * Null removes the body type attribute instead of storing null.
    */
   public final void setTypeInfo(TypeInfo typeInfo) {
      if (typeInfo != null) {
         attributes.put(BodyTypeAttribute.KEY, typeInfo);
      } else {
         this.attributes.remove(BodyTypeAttribute.KEY);
      }

   }

   /**
    * Executor and body are assigned by reference, so both builders share them afterwards.
    */
   public final void copyFrom(RequestBuilder builder) {
      Intrinsics.checkNotNullParameter(builder, "builder");
      this.executor = builder.executor;
      this.engine = builder.engine;
      this.body = builder.body;
      // The attribute loop below copies this key again, so the two steps must agree.
      this.setTypeInfo(builder.attributes.getOrNull(BodyTypeAttribute.KEY));
      UrlBuilders.takeFrom(this.requestData, builder.requestData);
      UrlBuilder url = this.requestData;
      List<String> segments = url.pathSegments;
      Intrinsics.checkNotNullParameter(segments, "<set-?>");
      url.pathSegments = segments;
      // Headers are appended, so any already on this builder are kept.
      ValuesBuilders.appendAll(this.pipeline, builder.pipeline);
      AttributeMap target = this.attributes;
      AttributeMap source = builder.attributes;
      Intrinsics.checkNotNullParameter(target, "<this>");
      Intrinsics.checkNotNullParameter(source, "other");

      // Source attributes overwrite equal keys here; keys only this builder holds stay.
      for (AttributeKey key : source.getAllKeys()) {
         target.put(key, source.get(key));
      }

   }

   @Override
   public HeadersBuilder getHeaders() {
      return this.pipeline;
   }
}
