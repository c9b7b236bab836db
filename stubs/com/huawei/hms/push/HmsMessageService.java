// Stand-in for the Huawei HMS Push Kit, written for this app: the service base class that
// receives push messages and token updates. Every callback does nothing here; the app overrides
// them, and tests call them directly on a built service.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    public HmsMessageService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    public void onMessageDelivered(String messageId, Exception exception) {
    }
}
