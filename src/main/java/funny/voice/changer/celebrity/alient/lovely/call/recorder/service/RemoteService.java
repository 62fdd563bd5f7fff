/*
 * Keeps a binding to LocalService alive from a second service. onCreate binds with
 * BIND_AUTO_CREATE and BIND_IMPORTANT; when that connection drops or this service is destroyed, it
 * starts LocalService on API levels below 26 and binds again. Its own binder only reports this
 * class's simple name, like LocalService's.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import unnamed.KeepLiveService;
import unnamed.LogUtils;

public class RemoteService extends Service {
    /**
     * One connection object serves every rebind, so each reconnect goes through the same
     * callbacks.
     */
    LocalServiceConnection connection;
    ServiceNameStub serviceStub;

    @Override
    public IBinder onBind(Intent intent) {
        return serviceStub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connection = new LocalServiceConnection();
        serviceStub = new ServiceNameStub();
        bindLocalService();
    }

    private void bindLocalService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getApplicationContext(), LocalService.class));
        // BIND_AUTO_CREATE creates LocalService when it is not running. A false return means no
        // connection was made, and this service stops itself.
        if (getApplicationContext().bindService(intent, connection, BIND_IMPORTANT | BIND_AUTO_CREATE)) {
            LogUtils.debug("zzJobService", "bindLocalService: bind LocalService success");
            return;
        }
        LogUtils.debug("zzJobService", "bindLocalService: bind LocalService fail");
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            Intent localSvrIntent = new Intent(this, LocalService.class);
            // From API 26 only binding is used, because starting a service from the background is
            // restricted there; the try/catch keeps a failed start or bind from breaking
            // destruction.
            if(Build.VERSION.SDK_INT < 26) {
                startService(localSvrIntent);
            }
            bindLocalService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which reruns
        // onCreate and its bind.
        return START_STICKY;
    }

    class LocalServiceConnection implements ServiceConnection {
        LocalServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Same recovery as onDestroy: start LocalService below API 26, then rebind.
            Intent localSvrIntent = new Intent(RemoteService.this, LocalService.class);
            if(Build.VERSION.SDK_INT < 26) {
                startService(localSvrIntent);
            }
            bindLocalService();
        }
    }

    class ServiceNameStub extends KeepLiveService.Stub {
        @Override
        public String getServiceName() {
            return RemoteService.class.getSimpleName();
        }
    }
}
