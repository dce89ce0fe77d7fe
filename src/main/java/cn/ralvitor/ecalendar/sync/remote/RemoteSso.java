/*
 * Declares a Binder interface under the descriptor "com.sina.sso.RemoteSSO", with two calls that
 * each return a string: a token and a uid. asInterface returns the local object when the binder
 * lives in this process, and otherwise wraps it in a proxy. The proxy writes the descriptor, sends
 * transaction code 1 for the token or 2 for the uid, rethrows any remote exception, and reads the
 * string. onTransact on the service side dispatches the same codes to the real methods. The codes
 * and descriptor must match on both sides.
 */
package cn.ralvitor.ecalendar.sync.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteSso extends IInterface {
  public String getToken() throws RemoteException;
  
  public String getUid() throws RemoteException;
  
  public static abstract class RemoteSsoStub extends Binder implements RemoteSso {
    
    public static RemoteSso asInterface(IBinder obj) {
      if (obj == null)
        return null; 
      // A non-null result means the binder is local, so calls skip marshalling.
      IInterface iInterface = obj.queryLocalInterface("com.sina.sso.RemoteSSO");
      if (iInterface != null && iInterface instanceof RemoteSso)
        return (RemoteSso)iInterface; 
      return new RemoteSsoProxy(obj);
    }
    
    /**
     * Unlisted codes go to Binder's default handling. Code 1598968902 breaks out of the switch and
     * only writes the descriptor, without checking the incoming interface token.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      String result;
      switch (code) {
        default:
          return super.onTransact(code, data, reply, flags);
        case 2:
          // Rejects a parcel whose interface token differs from this descriptor.
          data.enforceInterface("com.sina.sso.RemoteSSO");
          result = getUid();
          reply.writeNoException();
          reply.writeString(result);
          return true;
        case 1:
          data.enforceInterface("com.sina.sso.RemoteSSO");
          result = getToken();
          reply.writeNoException();
          reply.writeString(result);
          return true;
        case 1598968902:
          break;
      } 
      reply.writeString("com.sina.sso.RemoteSSO");
      return true;
    }
    
    private static class RemoteSsoProxy implements RemoteSso {
      private IBinder mRemote;
      
      RemoteSsoProxy(IBinder remote) {
        this.mRemote = remote;
      }
      
      public IBinder asBinder() {
        return this.mRemote;
      }
      
      public String getToken() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sina.sso.RemoteSSO");
          this.mRemote.transact(1, data, reply, 0);
          // Rethrows an exception the remote side wrote; on success the string follows.
          reply.readException();
          String result = reply.readString();
          return result;
        } finally {
          // Both parcels come from a shared pool and are returned in finally, even when transact
          // or readException throws.
          reply.recycle();
          data.recycle();
        } 
      }
      
      public String getUid() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sina.sso.RemoteSSO");
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
    }
  }
}
