/*
 * Uploads a single product to the sync server on a background thread and reports the result code
 * to a Handler. run posts the stored credentials, the list name and the product's name, quantity,
 * unit and comment as a UTF-8 form, then reads the whole response and checks it for ACCESS_DENIED.
 * The outcome is stored in returnValue and sent as the message's what field: 0 success, 1 unknown
 * host, 2 access denied, 5 any other connection or read failure.
 */
package de.selletro.CleverList_SQL;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import de.selletro.CleverList.CleverListSettings;
import de.selletro.Product.Product;
import de.selletro.common.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SaveProductThread extends Thread
{

    /**
     * Receives exactly one empty message per run, whose what field holds the result code.
     */
    Handler handler;
    InputStream is = null;
    String result;
    Product productToSave;
    private Context content;
    private String shoppingListName;
    /**
     * Credentials come from the settings here, not from a ShoppingList as in the list download.
     */
    private CleverListSettings cleverListSettings;
    int returnValue;

    public SaveProductThread(Product productToSave, String shoppingListName,
                             Handler handler, Context content)
    {
        this.productToSave = productToSave;

        this.shoppingListName = shoppingListName;

        this.content = content;
        this.cleverListSettings = new CleverListSettings(this.content);

        this.handler = handler;
    }

    /**
     * Replaces the product to upload. It only takes effect if called before run reads
     * productToSave.
     */
    public void setProductToSave(Product productToSave)
    {
        this.productToSave = productToSave;
    }

    public int getTransferResult()
    {
        return returnValue;
    }

    /**
     * Builds the request from productToSave at the moment run starts. A null product fails on
     * getName and ends as code 5.
     */
    public void run()
    {

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        try
        {
            HttpClient httpclient = new DefaultHttpClient();

            nameValuePairs.add(new BasicNameValuePair("username",
                    cleverListSettings.getUserName()));
            nameValuePairs.add(new BasicNameValuePair("password", Common
                    .md5(cleverListSettings.getPassword())));

            nameValuePairs.add(new BasicNameValuePair("listname",
                    shoppingListName));
            nameValuePairs.add(new BasicNameValuePair("productname",
                    productToSave.getName()));
            // Quantity and unit are sent as their String.valueOf text, for example "1.5" and "2".
            nameValuePairs.add(new BasicNameValuePair("quantity", String
                    .valueOf(productToSave.getQuantity())));
            nameValuePairs.add(new BasicNameValuePair("unitOfWeight", String
                    .valueOf(productToSave.getUnitOfWeight())));
            nameValuePairs.add(new BasicNameValuePair("comment", productToSave
                    .getComment()));

            HttpPost httppost = new HttpPost(
                    CleverListSettings.serverUrl("http://www.listsync.example/cleverlist/saveShoppingList.php"));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
            // A non-200 response closes the stream and becomes an IOException, which the generic
            // catch reports as code 5.
            if (response.getStatusLine().getStatusCode() != 200)
            {
                is.close();
                throw new IOException(response.getStatusLine().toString());
            }

        } catch (UnknownHostException e)
        {
            // A host that cannot be resolved is reported separately as code 1. This catch must
            // stay before the generic one to be reached.
            Log.e("CleverList", "Error: " + e.toString());
            returnValue = 1;
            handler.sendEmptyMessage(1);
            return;

        } catch (Exception e)
        {
            Log.e("CleverList", "Error: " + e.toString());
            returnValue = 5;
            handler.sendEmptyMessage(5);
            return;

        }

        // convert response to string
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;

            while ((line = reader.readLine()) != null)
            {
                sb.append(line + "\n");
            }
            is.close();
            result = sb.toString();

            // The server reports bad credentials inside the body, so a 200 response can still end
            // as code 2.
            if (result.indexOf("ACCESS_DENIED") > -1)
            {
                returnValue = 2;
                handler.sendEmptyMessage(2);
                return;
            }
        } catch (Exception e)
        {
            Log.e("CleverList", "Error converting result " + e.toString());
            try
            {
                is.close();
            } catch (Exception e2)
            {
            }
            returnValue = 5;
            handler.sendEmptyMessage(5);
            return;
        }

        // Success only means the body had no ACCESS_DENIED; the body is not otherwise inspected.
        returnValue = 0;
        handler.sendEmptyMessage(0);

    }
}
