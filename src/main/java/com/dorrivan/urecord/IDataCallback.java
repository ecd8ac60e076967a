/*
 * Delivers a notification made of an event byte and a result flag from one process to another over
 * Binder. Stub.asInterface turns an IBinder into an IDataCallback. It returns the object itself
 * when it was created in this process, and a Proxy around the binder otherwise. The Proxy writes
 * the interface token, the byte and the flag (as an int) into a Parcel. The receiving Stub checks
 * the token, reads the values back in that order and calls the subclass's callback.
 */
package com.dorrivan.urecord;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDataCallback extends IInterface {

    public static final String DESCRIPTOR = "com.dorrivan.urecord.IDataCallback";

    public void callback(byte event, boolean result) throws RemoteException;

    public static abstract class Stub extends Binder implements IDataCallback {
        /**
         * Equals IBinder.FIRST_CALL_TRANSACTION, so this call falls in the range where the
         * interface token is enforced.
         */
        static final int TRANSACTION_callback = 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface can return it, letting
            // asInterface skip the Proxy within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDataCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IDataCallback)) {
                return new Proxy(iBinder);
            }
            return (IDataCallback) queryLocalInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes from FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION are the user call range. The
            // caller's interface token is checked before any argument is read.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_callback: {
                    // The flag travels as an int, and any nonzero value reads as true, matching
                    // the Proxy's 1 or 0.
                    callback(data.readByte(), 0 != data.readInt());
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IDataCallback {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void callback(byte event, boolean result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByte(event);
                    _data.writeInt(result ? 1 : 0);
                    // Flags 0 make the call wait for the reply, so readException can rethrow an
                    // exception from the other side; the finally block recycles both parcels even
                    // when transact throws.
                    this.mRemote.transact(TRANSACTION_callback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation whose asBinder returns null.
     */
    public static class Default implements IDataCallback {
        public IBinder asBinder() {
            return null;
        }

        public void callback(byte event, boolean result) throws RemoteException {
        }
    }
}
