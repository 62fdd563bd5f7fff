/*
 * A Binder interface in the AIDL style, with one call, getServiceName. Stub registers itself under
 * DESCRIPTOR and serves the call in onTransact. A caller must first write the DESCRIPTOR token
 * into the data parcel, which the stub checks before answering.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface KeepLiveService extends IInterface {

    String getServiceName();

    abstract class Stub extends Binder implements KeepLiveService {

        private static final String DESCRIPTOR = "funny.voice.changer.celebrity.alient.lovely.call.recorder.IKeepLive";
        static final int TRANSACTION_getServiceName = IBinder.FIRST_CALL_TRANSACTION;

        public Stub(){
            // Attaching under DESCRIPTOR lets queryLocalInterface in the same process return this
            // object directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getServiceName:
                    // enforceInterface throws SecurityException if the parcel's token is not
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getServiceName();
                    // The no-exception marker goes before the string, so the reading side must
                    // call readException before readString.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
            }
            // Any other transaction code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

}
