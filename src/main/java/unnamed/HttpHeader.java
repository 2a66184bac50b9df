/*
 * An immutable header name/value pair with value-based equality and a string form of
 * "Header[name=...,value=...]".
 */
package unnamed;

import android.text.TextUtils;

public final class HttpHeader {

   public final String name;
   public final String value;


   public String toString() {
      return StringFormatter.concat(StringUtils.newBuilder("Header[name=").append(this.name).append(",value="), this.value, "]");
   }

   public HttpHeader(String name, String value) {
      this.name = name;
      this.value = value;
   }

   public boolean equals(Object other) {
      boolean result = true;
      if(this == other) {
         return true;
      } else if(other != null && HttpHeader.class == other.getClass()) {
         HttpHeader header = (HttpHeader)other;
         // TextUtils.equals treats two nulls as equal, so two headers that both have a null name,
         // or both a null value, still match on that part.
         if(!TextUtils.equals(this.name, header.name) || !TextUtils.equals(this.value, header.value)) {
            result = false;
         }

         return result;
      } else {
         return false;
      }
   }

   public int hashCode() {
      // Like equals, this tolerates null in either field, which keeps the hash consistent with it;
      // a name hashing to h with a null value gives 31*h.
      int nameHash = (this.name == null ? 0 : this.name.hashCode()) * 31;
      return nameHash + (this.value == null ? 0 : this.value.hashCode());
   }
}
