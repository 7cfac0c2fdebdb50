/*
 * Defines a one-method Binder interface that carries an int result code and an optional Bundle
 * between processes. Stub is the receiving side: it registers under a descriptor string and
 * unpacks incoming transactions in onTransact. Proxy is the sending side for a remote binder and
 * writes the arguments in the order onTransact reads them. Both sides must use transaction code 1
 * and the same descriptor.
 */
package app.resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
    /**
     * Receives a result code and a Bundle that may be null.
     */
    void onReceiveResult(int i, Bundle bundle);
    
    abstract class Stub extends Binder implements IResultReceiver {
        public Stub() {
            // Registering under the descriptor lets queryLocalInterface in asInterface find this
            // object directly when caller and receiver share a process.
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns null for a null binder. It returns the local object when it is registered under
         * the descriptor and implements the interface, and otherwise a new Proxy that forwards
         * calls through transact.
         */
        public static IResultReceiver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterfaceQueryLocalInterface = binder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            if (iInterfaceQueryLocalInterface == null || !(iInterfaceQueryLocalInterface instanceof IResultReceiver)) {
                return new IResultReceiver.Stub.Proxy(binder);
            }
            return (IResultReceiver) iInterfaceQueryLocalInterface;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Code 1 carries the result code and then an int flag. A nonzero flag means a Bundle
            // follows in the parcel, and zero yields a null Bundle.
            if (i == 1) {
                parcel.enforceInterface("android.support.v4.os.IResultReceiver");
                onReceiveResult(parcel.readInt(), parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null);
                return true;
            }
            // Codes other than 1 and this one fall through to Binder's own handling; this code
            // answers with the descriptor in the reply.
            if (i != 1598968902) {
                return super.onTransact(i, parcel, parcel2, i2);
            }
            parcel2.writeString("android.support.v4.os.IResultReceiver");
            return true;
        }

        private static class Proxy implements IResultReceiver {
            private IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            // Writes the call in the layout that onTransact reads for code 1.
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    data.writeInt(resultCode);
                    if (resultData != null) {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns without waiting for the receiver, so no reply parcel is
                    // given. The finally recycles the parcel on every path, including a rethrown
                    // RemoteException.
                    this.binder.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
