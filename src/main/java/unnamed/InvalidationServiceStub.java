/*
 * The server-side Binder stub for Room's multi-instance invalidation service. It decodes incoming
 * transactions and forwards them to registerCallback, unregisterCallback and
 * broadcastInvalidation, which subclasses implement. The constructor attaches this object under
 * the service descriptor, so a caller in the same process gets it directly from
 * queryLocalInterface. Each transaction code expects its arguments in a fixed order in the Parcel,
 * matching the order the caller wrote them.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.room.IMultiInstanceInvalidationCallback;
import androidx.room.IMultiInstanceInvalidationService;

public abstract class InvalidationServiceStub extends Binder implements IMultiInstanceInvalidationService {
  /**
   * Must match the token the caller writes first; enforceInterface rejects a transaction whose
   * token differs.
   */
  private static final String DESCRIPTOR = "androidx.room.IMultiInstanceInvalidationService";
  static final int TRANSACTION_registerCallback = 1;
  static final int TRANSACTION_unregisterCallback = 2;
  static final int TRANSACTION_broadcastInvalidation = 3;

  public InvalidationServiceStub() {
    attachInterface(this, DESCRIPTOR);
  }

  @Override
  public final IBinder asBinder() {
    return this;
  }

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    switch (code) {
      // Answers the framework's interface query with the descriptor.
      case INTERFACE_TRANSACTION: {
        reply.writeString(DESCRIPTOR);
        return true;
      }

      case TRANSACTION_registerCallback: {
        data.enforceInterface(DESCRIPTOR);
        IMultiInstanceInvalidationCallback _arg0 = null;
        // A null binder leaves the callback argument null, and it is passed on as null.
        IBinder binder = data.readStrongBinder();
        if (binder != null) {
          // use the local callback directly, otherwise wrap the remote binder
          IInterface iin = binder.queryLocalInterface("androidx.room.IMultiInstanceInvalidationCallback");
          if (iin != null && iin instanceof IMultiInstanceInvalidationCallback) {
            _arg0 = (IMultiInstanceInvalidationCallback) iin;
          } else {
            _arg0 = IMultiInstanceInvalidationCallback.Stub.asInterface(binder);
          }
        }
        String _arg1;
        _arg1 = data.readString();
        int _result = this.registerCallback(_arg0, _arg1);
        reply.writeNoException();
        // The int returned by registerCallback follows the no-exception marker in the reply.
        reply.writeInt(_result);
        return true;
      }

      case TRANSACTION_unregisterCallback: {
        data.enforceInterface(DESCRIPTOR);
        IMultiInstanceInvalidationCallback _arg0 = null;
        IBinder binder = data.readStrongBinder();
        if (binder != null) {
          IInterface iin = binder.queryLocalInterface("androidx.room.IMultiInstanceInvalidationCallback");
          if (iin != null && iin instanceof IMultiInstanceInvalidationCallback) {
            _arg0 = (IMultiInstanceInvalidationCallback) iin;
          } else {
            _arg0 = IMultiInstanceInvalidationCallback.Stub.asInterface(binder);
          }
        }
        int _arg1;
        // Read after the binder, matching the order the caller wrote them.
        _arg1 = data.readInt();
        this.unregisterCallback(_arg0, _arg1);
        reply.writeNoException();
        return true;
      }

      case TRANSACTION_broadcastInvalidation: {
        data.enforceInterface(DESCRIPTOR);
        int _arg0;
        _arg0 = data.readInt();
        String[] _arg1;
        _arg1 = data.createStringArray();
        // Nothing is written to reply for this code, not even the no-exception marker.
        this.broadcastInvalidation(_arg0, _arg1);
        return true;
      }

      default: {
        // Unknown codes fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
      }
    }
  }
}
