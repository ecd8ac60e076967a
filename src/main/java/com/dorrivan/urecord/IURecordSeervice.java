/*
 * Lets a client register or unregister an IDataCallback with a service and send it a station byte
 * with a string parameter, across processes over Binder. Stub.asInterface gives the local object
 * in the same process, or a Proxy that packs each call into a Parcel. On the receiving side,
 * onTransact checks the interface token, rebuilds the arguments in the order the Proxy wrote them
 * and dispatches on the transaction code. Callbacks cross as strong binders and are turned back
 * into IDataCallback objects, so the service can later call into the client's process.
 */
package com.dorrivan.urecord;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IURecordSeervice extends IInterface {

    public static final String DESCRIPTOR = "com.dorrivan.urecord.IURecordSeervice";

    public void register(IDataCallback callback) throws RemoteException;

    public void unregister(IDataCallback callback) throws RemoteException;

    public void send(byte station, String param) throws RemoteException;

    public static abstract class Stub extends Binder implements IURecordSeervice {
        /**
         * Wire codes are register 1, unregister 2 and send 3; both sides must use the same
         * numbers, whatever order the constants are listed in.
         */
        static final int TRANSACTION_register = 1;
        static final int TRANSACTION_send = 3;
        static final int TRANSACTION_unregister = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IURecordSeervice asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IURecordSeervice)) {
                return new Proxy(iBinder);
            }
            return (IURecordSeervice) queryLocalInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // An interface query is answered with the descriptor before the switch, so it never
            // reaches the call cases.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_register: {
                    // The callback arrives as a binder and is rebuilt with
                    // IDataCallback.Stub.asInterface: a null binder gives null, and a binder from
                    // another process gives a Proxy.
                    register(IDataCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregister: {
                    unregister(IDataCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_send: {
                    // Reads the byte and then the string, the same order the Proxy writes them;
                    // changing one side alone shifts every field.
                    send(data.readByte(), data.readString());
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

        private static class Proxy implements IURecordSeervice {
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

            public void register(IDataCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeStrongInterface sends the callback's binder, or a null binder when the
                    // callback is null, so the service receives something it can call back
                    // through.
                    _data.writeStrongInterface(callback);
                    this.mRemote.transact(TRANSACTION_register, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregister(IDataCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    this.mRemote.transact(TRANSACTION_unregister, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void send(byte station, String param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByte(station);
                    _data.writeString(param);
                    // A synchronous transaction: readException rethrows any exception the service
                    // wrote, and the finally block recycles both parcels.
                    this.mRemote.transact(TRANSACTION_send, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Implements every method as a no-op, with asBinder returning null.
     */
    public static class Default implements IURecordSeervice {
        public IBinder asBinder() {
            return null;
        }

        public void register(IDataCallback callback) throws RemoteException {
        }

        public void send(byte station, String param) throws RemoteException {
        }

        public void unregister(IDataCallback callback) throws RemoteException {
        }
    }
}
