/*
 * Channel type that can both send and receive. Its Companion holds the default buffer size used
 * for buffered channels.
 */
package unnamed;

import kotlinx.coroutines.internal.SystemPropsKt;
import kotlinx.coroutines.channels.SendChannel;
import kotlinx.coroutines.channels.ReceiveChannel;

public interface Channel<E> extends SendChannel<E>, ReceiveChannel<E> {
   Channel.Companion Companion = Channel.Companion.$$INSTANCE;

   public static final class Companion {
      public static final Channel.Companion $$INSTANCE = new Channel.Companion();
      /**
       * Read once when the class loads. The property defaults to 64, and the call's min and max
       * arguments limit it to 1 through 2147483646.
       */
      public static final int BUFFERED_CAPACITY = (int) SystemPropsKt.systemProp("kotlinx.coroutines.channels.defaultBuffer", 64, 1, 2147483646);
   }
}
