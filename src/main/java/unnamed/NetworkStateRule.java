package unnamed;

import android.content.Context;
import android.os.Build;

public final class NetworkStateRule extends sg {
   public NetworkStateRule(Context context, o91 taskExecutor) {
      super((kk0)fb1.j(context, taskExecutor).c);
   }

   @Override
   public final boolean c(Object state) {
      jk0 networkState = (jk0) state;
      boolean constrained = true;
      if (Build.VERSION.SDK_INT >= 26) {
         if (networkState.a && networkState.b) {
            constrained = false;
         }
      } else if (networkState.a) {
         constrained = false;
      }

      return constrained;
   }

   @Override
   public final boolean b(aj1 workSpec) {
      lk0 networkType = workSpec.j.a;
      return networkType == lk0.CONNECTED;
   }
}
