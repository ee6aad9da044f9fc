/*
 * Ends the whole process with System.exit when a broadcast with action "ACTION_CLOSE" arrives;
 * other actions are only logged.
 */
package cz.alvevo.cncdatatransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log(this, "onReceive1", false);
        if (intent.getAction().equals("ACTION_CLOSE"))
            System.exit(0);
    }
}
