/*
 * Decides, after a background download of all server items, whether the user should be told about
 * new entries. UpdateCheckThread hands over the parsed products through setDownloadedProductList
 * and then sends code 0. handleMessage checks each product against all local lists and posts a
 * notification with a sound if any product is missing. Code 2 turns server sync off, and other
 * codes do nothing.
 */
package de.selletro.CleverList_SQL;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import de.selletro.CleverList.CleverListActivity;
import de.selletro.CleverList.CleverListSettings;
import de.selletro.CleverList_free.R;
import de.selletro.Product.Product;
import de.selletro.ShoppingList.ShoppingList;

import java.util.ArrayList;
import java.util.List;

public class UpdateCheckDoneHandler extends Handler
{

    private Context content;
    private ShoppingList shoppingList;
    /**
     * Starts empty, so a code 0 that arrives without a prior setDownloadedProductList never
     * notifies.
     */
    private List<Product> downloadedProductList;
    private CleverListSettings settings;

    public UpdateCheckDoneHandler(ShoppingList shoppingList, Context content)
    {
        this.shoppingList = shoppingList;
        this.content = content;
        this.settings = new CleverListSettings(this.content);
        downloadedProductList = new ArrayList<Product>();
    }

    public void setDownloadedProductList(List<Product> downloadedProductList)
    {
        this.downloadedProductList = downloadedProductList;
    }

    private void showNotification()
    {
        // The notification id is fixed at 1, so a repeated notice replaces the previous one
        // instead of stacking.
        NotificationManager notificationManager = (NotificationManager) content.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(content, CleverListActivity.class);
        // Tapping the notification brings an existing CleverListActivity to the front rather than
        // opening a second copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(content, 0, notificationIntent, 0);

        Notification notification = new Notification.Builder(content)
                .setContentTitle(content.getString(R.string.app_name))
                .setContentText(content.getString(R.string.new_shopping_list_entries))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(contentIntent)
                .build();

        notificationManager.notify(1, notification);

        // Records in the settings that the notification icon is showing.
        settings.setIsNotificationIconVisisble(true);

        // A failure to fetch or play the default notification sound is only printed, since the
        // notification has already been posted.
        try
        {
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(content.getApplicationContext(), notificationSound);
            r.play();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public void handleMessage(Message msg)
    {
        boolean newEntriesOnServer = false;

        switch (msg.what)
        {

            // One product missing from every local list is enough, and the loop stops at the first
            // one found. Example: the server has Milk and Eggs and only Milk exists locally, so
            // Eggs triggers the notification.
            case 0:
                for (Product p : downloadedProductList)
                {
                    if (!shoppingList.productExistsSomewhereInShoppingLists(p))
                    {
                        newEntriesOnServer = true;
                        break;
                    }
                }

                if (newEntriesOnServer)
                {
                    showNotification();
                }

                break;
            case 2:
                CleverListSettings settings = new CleverListSettings(content);
                settings.setServerSync(false);
                break;
        }
    }
}
