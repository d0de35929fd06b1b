// Stand-in for the system telephony binder interface: answers and ends calls by handing each
// call to the platform's ITelephony through reflection.
package com.phone.remote.aidl;

import android.os.IBinder;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;

public interface IPhoneService {

    void answerRingingCall() throws RemoteException;

    void endCall() throws RemoteException;

    abstract class Stub implements IPhoneService {

        /**
         * Null for a null binder; otherwise a service calling ITelephony on that binder.
         */
        public static IPhoneService asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            return new IPhoneService() {
                @Override
                public void answerRingingCall() throws RemoteException {
                    invoke(binder, "answerRingingCall");
                }

                @Override
                public void endCall() throws RemoteException {
                    invoke(binder, "endCall");
                }
            };
        }

        private static void invoke(IBinder binder, String method) throws RemoteException {
            try {
                Class<?> stub = Class.forName("com.android.internal.telephony.ITelephony$Stub");
                Object telephony = stub.getMethod("asInterface", IBinder.class).invoke(null, binder);
                // Looked up on the public interface: the proxy class itself is not accessible.
                Class.forName("com.android.internal.telephony.ITelephony").getMethod(method).invoke(telephony);
            } catch (InvocationTargetException e) {
                throw remoteException(e.getCause());
            } catch (Exception e) {
                throw remoteException(e);
            }
        }

        private static RemoteException remoteException(Throwable cause) {
            if (cause instanceof RemoteException) {
                return (RemoteException) cause;
            }
            RemoteException exception = new RemoteException(String.valueOf(cause));
            exception.initCause(cause);
            return exception;
        }
    }
}
