/*
 * Defines a Binder IPC interface with five calls that ask a service for identifier strings and a
 * support flag. Stub is the service side: onTransact turns each transaction code into a call on
 * the subclass and writes the result into the reply. Proxy is the client side: each method writes
 * the interface token and any argument into a Parcel, sends it with transact and reads the reply.
 * asInterface chooses between the local object and a Proxy. Default answers every call with false
 * or null.
 */
package com.velmera.common.device.oaid.cn.com.android.creator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IdsSupplier extends IInterface {
  /**
   * Proxy writes this string as the interface token and Stub checks it with enforceInterface, so
   * both sides must use the same value or the call fails.
   */
  String DESCRIPTOR = "IdsSupplier";

  boolean isSupported() throws RemoteException;

  String getUDID(String packageName) throws RemoteException;

  String getOAID() throws RemoteException;

  String getVAID() throws RemoteException;

  String getAAID(String packageName) throws RemoteException;

  public abstract static class Stub extends Binder implements IdsSupplier {
    /**
     * Codes 1 to 5 must match between Proxy and onTransact; they lie inside the range that
     * onTransact checks for the token.
     */
    static final int TRANSACTION_isSupported = 1;
    static final int TRANSACTION_getUDID = 2;
    static final int TRANSACTION_getOAID = 3;
    static final int TRANSACTION_getVAID = 4;
    static final int TRANSACTION_getAAID = 5;

    public Stub() {
      // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface find it
      // when the caller is in the same process.
      this.attachInterface(this, DESCRIPTOR);
    }

    public static IdsSupplier asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      } else {
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // A same-process object is returned directly, so its calls skip marshalling; any other
        // binder is wrapped in a Proxy, and a null binder gives null.
        return iin != null && iin instanceof IdsSupplier ? (IdsSupplier) iin : new Proxy(obj);
      }
    }

    public IBinder asBinder() {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Only user transaction codes carry a token, so system codes such as INTERFACE_TRANSACTION
      // are not checked.
      if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
        data.enforceInterface(DESCRIPTOR);
      }

      switch(code) {
        case TRANSACTION_isSupported:
          boolean _result = this.isSupported();
          // The no-exception header must come before the result because Proxy calls readException
          // before it reads the value; true is sent as 1 and false as 0.
          reply.writeNoException();
          reply.writeInt(_result ? 1 : 0);
          return true;
        case TRANSACTION_getUDID:
          // The argument is read after the token, in the order Proxy wrote it.
          String _result1 = this.getUDID(data.readString());
          reply.writeNoException();
          reply.writeString(_result1);
          return true;
        case TRANSACTION_getOAID:
          String _result2 = this.getOAID();
          reply.writeNoException();
          reply.writeString(_result2);
          return true;
        case TRANSACTION_getVAID:
          String _result3 = this.getVAID();
          reply.writeNoException();
          reply.writeString(_result3);
          return true;
        case TRANSACTION_getAAID:
          String _result4 = this.getAAID(data.readString());
          reply.writeNoException();
          reply.writeString(_result4);
          return true;
        case INTERFACE_TRANSACTION:
          // Answers a descriptor query with the name alone and writes no exception header.
          reply.writeString(DESCRIPTOR);
          return true;
        default:
          // Codes this interface does not define go to the Binder default handling.
          return super.onTransact(code, data, reply, flags);
      }
    }

    public static class Proxy implements IdsSupplier {
      private IBinder mRemote;

      public Proxy(IBinder remote) {
        this.mRemote = remote;
      }

      public IBinder asBinder() {
        return this.mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      public boolean isSupported() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        boolean result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flag 0 makes a blocking call that waits for the reply.
          this.mRemote.transact(Stub.TRANSACTION_isSupported, _data, _reply, 0);
          // readException throws any exception the service reported, so the int is read only after
          // a clean reply; any nonzero value means true.
          _reply.readException();
          result = _reply.readInt() != 0;
        } finally {
          // The finally block returns both parcels to the pool whether transact succeeds or
          // throws.
          _reply.recycle();
          _data.recycle();
        }

        return result;
      }

      public String getUDID(String packageName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        String result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(packageName);
          this.mRemote.transact(Stub.TRANSACTION_getUDID, _data, _reply, 0);
          _reply.readException();
          result = _reply.readString();
        } finally {
          _reply.recycle();
          _data.recycle();
        }

        return result;
      }

      public String getOAID() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        String result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(Stub.TRANSACTION_getOAID, _data, _reply, 0);
          _reply.readException();
          result = _reply.readString();
        } finally {
          _reply.recycle();
          _data.recycle();
        }

        return result;
      }

      public String getVAID() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        String result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(Stub.TRANSACTION_getVAID, _data, _reply, 0);
          _reply.readException();
          result = _reply.readString();
        } finally {
          _reply.recycle();
          _data.recycle();
        }

        return result;
      }

      public String getAAID(String packageName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        String result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(packageName);
          this.mRemote.transact(Stub.TRANSACTION_getAAID, _data, _reply, 0);
          _reply.readException();
          result = _reply.readString();
        } finally {
          _reply.recycle();
          _data.recycle();
        }

        return result;
      }
    }
  }

  /**
   * Returns false or null from every method, asBinder included, so it stands for a service that
   * supports nothing.
   */
  public static class Default implements IdsSupplier {
    public Default() {
    }

    public boolean isSupported() {
      return false;
    }

    public String getUDID(String packageName) {
      return null;
    }

    public String getOAID() {
      return null;
    }

    public String getVAID() {
      return null;
    }

    public String getAAID(String packageName) {
      return null;
    }

    public IBinder asBinder() {
      return null;
    }
  }
}
