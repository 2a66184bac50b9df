package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ByteArrayBody extends OutgoingBody.BytesSource {
   public final MediaType contentType;
   public final ContentDisposition disposition;
   public final byte[] bytes;

   @Override
   public final Long getContentLength() {
      // Length is always the array length.
      return (long)bytes.length;
   }

   @Override
   public final MediaType getContentType() {
      return this.contentType;
   }

   @Override
   public final ContentDisposition getDisposition() {
      return this.disposition;
   }

   @Override
   public final byte[] getBytes() {
      // Returns the stored array itself, so writes to it change the body.
      return this.bytes;
   }

   public ByteArrayBody(byte[] bytes, MediaType contentType) {
      Intrinsics.checkNotNullParameter(bytes, "bytes");
      super();
      this.bytes = bytes;
      this.contentType = contentType;
      // This constructor always leaves disposition null.
      this.disposition = null;
   }

}
