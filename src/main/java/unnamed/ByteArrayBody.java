/*
 * Immutable request body that serves a byte array as its content, together with the content type
 * given at construction. The reported length is taken from the array, and the disposition is
 * always null.
 */
package unnamed;

import io.ktor.http.ContentType;
import io.ktor.http.ContentDisposition;
import kotlin.jvm.internal.Intrinsics;

public final class ByteArrayBody extends OutgoingBody.BytesSource {
   public final ContentType contentType;
   public final ContentDisposition disposition;
   public final byte[] bytes;

   @Override
   public final Long getContentLength() {
      // The length is the array size, widened to long and boxed, so it is never null for this
      // body.
      return (long)bytes.length;
   }

   @Override
   public final ContentType getContentType() {
      return this.contentType;
   }

   @Override
   public final ContentDisposition getDisposition() {
      return this.disposition;
   }

   @Override
   public final byte[] getBytes() {
      return this.bytes;
   }

   public ByteArrayBody(byte[] bytes, ContentType contentType) {
      super();
      Intrinsics.checkNotNullParameter(bytes, "bytes");
      this.bytes = bytes;
      this.contentType = contentType;
      // No constructor takes a disposition, so getDisposition always returns null.
      this.disposition = null;
   }

}
