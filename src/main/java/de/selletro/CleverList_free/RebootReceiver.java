/*
 * For every broadcast delivered to it, this receiver asks the system to start two services: the
 * notification service and then the job batch service.
 */
package de.selletro.CleverList_free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.selletro.CleverList_Service.ServiceJobBatch;
import de.selletro.CleverList_Service.ServiceNotification;

public class RebootReceiver extends BroadcastReceiver{


    @Override
    public void onReceive(Context context, Intent intent) {
        Intent notificationService = new Intent(context, ServiceNotification.class);
        // Any exception from starting the first service is swallowed so the second start still
        // runs; the second call has no such guard.
        try{
            context.startService(notificationService);
        }
        catch (Exception e){
        }
        Intent jobBatchService = new Intent(context, ServiceJobBatch.class);
        context.startService(jobBatchService);
    }

}
