/*
 * Binder interface with one call, stopPlayer, that lets a bound client stop the alarm sound
 * playing in the service. The service subclasses Stub, whose onTransact unpacks each incoming
 * transaction and calls stopPlayer. A client passes the IBinder it gets from binding to
 * asInterface and calls the same method on the result. The proxy writes the descriptor and
 * transaction code and the stub checks them, so both sides must use the same values.
 */
package jp.co.nt.Shift_Alarm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISA_BindService extends IInterface {
public static abstract class Stub extends Binder implements ISA_BindService {
private static final String DESCRIPTOR = "jp.co.nt.Shift_Alarm.ISA_BindService";

/** Construct the stub and attach it to the interface. */
public Stub() 
{
this.attachInterface(this, DESCRIPTOR);
}

/**
 * Cast an IBinder object into an ISA_BindService interface,
 * generating a proxy if needed.
 */
public static ISA_BindService asInterface(IBinder obj)
{
if ((obj==null)) {
return null;
}
// Inside the service's own process the binder yields the Stub itself, so calls go straight through
// with no parceling; otherwise a Proxy is returned.
IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof ISA_BindService))) {
return ((ISA_BindService)iin);
}
return new ISA_BindService.Stub.Proxy(obj);
}

@Override public IBinder asBinder()
{
return this;
}

@Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
{
switch (code)
{
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
}
case TRANSACTION_stopPlayer:
{
data.enforceInterface(DESCRIPTOR);
this.stopPlayer();
reply.writeNoException();
return true;
}
}
return super.onTransact(code, data, reply, flags);
}

private static class Proxy implements ISA_BindService
{
private IBinder mRemote;

Proxy(IBinder remote)
{
mRemote = remote;
}

@Override public IBinder asBinder()
{
return mRemote;
}

public String getInterfaceDescriptor()
{
return DESCRIPTOR;
}

@Override public void stopPlayer() throws RemoteException
{
Parcel _data = Parcel.obtain();
Parcel _reply = Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
this.mRemote.transact(Stub.TRANSACTION_stopPlayer, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
}

static final int TRANSACTION_stopPlayer = (IBinder.FIRST_CALL_TRANSACTION + 0);
}
public void stopPlayer() throws RemoteException;
}
