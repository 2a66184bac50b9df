/*
 * A binder interface. Both calls can throw RemoteException when the remote service fails or dies,
 * so callers must handle it.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The device's open device identifier (OAID) service as AppMetrica calls it over a binder: a()
 * gives the identifier, c() tells whether ad tracking is limited.
 */
public interface OpenDeviceIdentifierService extends IInterface {
    String a() throws RemoteException;

    boolean c() throws RemoteException;
}
