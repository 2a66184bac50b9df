/*
 * Serializable value whose text form is its abstract value, used for toString.
 */
package unnamed;

import kotlinx.serialization.Serializable;

@Serializable(with = SerialNameSerializer.class)
public abstract class SerialName extends SerialValueBase {
   public abstract String getValue();

   @Override
   public String toString() {
      return this.getValue();
   }
}
