/*
 * Mutable HTTP request description holding a URL builder, a method (in engine), headers (in
 * pipeline), a body, a job and an attributes map. copyFrom merges another builder into this one.
 * setTypeInfo keeps the body type attribute in step with a possibly null TypeInfo.
 */
package unnamed;

import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.Job;
import io.ktor.util.reflect.TypeInfo;
import io.ktor.util.StringValuesKt;
import io.ktor.util.AttributesJvmKt;
import io.ktor.util.Attributes;
import io.ktor.util.AttributeKey;
import io.ktor.http.URLUtilsKt;
import io.ktor.http.URLBuilder;
import io.ktor.http.HttpMethod;
import io.ktor.http.HttpMessageBuilder;
import io.ktor.http.HeadersBuilder;
import io.ktor.client.utils.EmptyContent;
import io.ktor.client.request.RequestBodyKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class RequestBuilder implements HttpMessageBuilder {
   public final URLBuilder requestData;
   public HttpMethod engine;
   public final HeadersBuilder pipeline;
   public Object body;
   public Job executor;
   public final Attributes attributes;

   /**
    * Starts as a GET with empty body content, a fresh supervisor job and attributes created with
    * the concurrent flag set.
    */
   public RequestBuilder() {
      this.requestData = new URLBuilder();
      this.engine = HttpMethod.Companion.getGet();
      this.pipeline = new HeadersBuilder(0);
      this.body = EmptyContent.INSTANCE;
      this.executor = SupervisorKt.SupervisorJob(null);
      this.attributes = AttributesJvmKt.Attributes(true);
   }

   /**
    * A null TypeInfo removes the body type key rather than storing null.
    */
   public final void setTypeInfo(TypeInfo typeInfo) {
      if (typeInfo != null) {
         attributes.put(RequestBodyKt.getBodyTypeAttributeKey(), typeInfo);
      } else {
         this.attributes.remove(RequestBodyKt.getBodyTypeAttributeKey());
      }

   }

   /**
    * Method, body and job are taken by reference. Headers are appended, so values already here
    * stay and a repeated name ends up with both. Attributes from the source overwrite the same
    * keys here.
    */
   public final void copyFrom(RequestBuilder builder) {
      Intrinsics.checkNotNullParameter(builder, "builder");
      this.executor = builder.executor;
      this.engine = builder.engine;
      this.body = builder.body;
      this.setTypeInfo(builder.attributes.getOrNull(RequestBodyKt.getBodyTypeAttributeKey()));
      URLUtilsKt.takeFrom(this.requestData, builder.requestData);
      URLBuilder url = this.requestData;
      List<String> segments = url.getPathSegments();
      Intrinsics.checkNotNullParameter(segments, "<set-?>");
      url.setPathSegments(segments);
      StringValuesKt.appendAll(this.pipeline, builder.pipeline);
      Attributes target = this.attributes;
      Attributes source = builder.attributes;
      Intrinsics.checkNotNullParameter(target, "<this>");
      Intrinsics.checkNotNullParameter(source, "other");

      for (AttributeKey key : source.getAllKeys()) {
         target.put(key, source.get(key));
      }

   }

   @Override
   public HeadersBuilder getHeaders() {
      return this.pipeline;
   }
}
