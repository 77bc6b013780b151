/*
 * Downloads one shopping list from the sync server on a background thread and merges its products
 * into a ShoppingList, then reports the outcome as an integer code to a
 * LoadShoppingListDoneHandler. run posts form fields (user, hashed password, list name, delete
 * flag), reads the whole body into result, and parses it as a JSON array of product objects. Each
 * exit path sets returnValue and sends the same code to the handler: 0 success, 1 offline or
 * connection failure, 2 ACCESS_DENIED in the body, 3 read failure, 4 malformed JSON, 5 any other
 * parsing error.
 */
package de.selletro.CleverList_SQL;

import android.content.Context;
import android.util.Log;

import de.selletro.CleverList.CleverListSettings;
import de.selletro.Product.Product;
import de.selletro.ShoppingList.ShoppingList;
import de.selletro.common.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadShoppingListThread extends Thread
{

    InputStream is = null;
    String result;
    JSONObject json_data;
    /**
     * An empty string means the list named by shoppingList itself is loaded. Any other value names
     * a different list to load into, and it also disables the deletion sync in run.
     */
    String shoppingLisNameToLoad;
    Context content;
    CleverListSettings settings;
    int returnValue;
    LoadShoppingListDoneHandler loadDoneHandler;
    ShoppingList shoppingList;
    boolean deleteAfterDownLoad;

    /**
     * Loads the shopping list's own list. deleteAfterDownLoad is forwarded to the server as the
     * "delete" form field.
     */
    public LoadShoppingListThread(ShoppingList shoppingList,
                                  LoadShoppingListDoneHandler loadDoneHandler, Context content, boolean deleteAfterDownLoad)
    {
        this.content = content;
        this.shoppingLisNameToLoad = "";
        settings = new CleverListSettings(this.content);
        this.loadDoneHandler = loadDoneHandler;
        this.shoppingList = shoppingList;
        this.deleteAfterDownLoad = deleteAfterDownLoad;
    }

    /**
     * Loads the named list into shoppingList, and the delete flag is always false here.
     */
    public LoadShoppingListThread(ShoppingList shoppingList,
                                  LoadShoppingListDoneHandler loadDoneHandler,
                                  String shoppingLisNameToLoad, Context content)
    {
        this.deleteAfterDownLoad = false;
        this.content = content;
        this.shoppingLisNameToLoad = shoppingLisNameToLoad;
        settings = new CleverListSettings(this.content);
        this.loadDoneHandler = loadDoneHandler;
        this.shoppingList = shoppingList;
    }

    /**
     * Returns the same code last sent to the handler. It is 0 until run sets something.
     */
    public int getTransferResult()
    {
        return returnValue;
    }

    public void run()
    {

        // The offline check runs before any HTTP object is created, so code 1 covers both no
        // network and a failed request.
        if (!Common.isOnline(content))
        {
            returnValue = 1;
            loadDoneHandler.sendEmptyMessage(1);
            return;
        }

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // temp collects the server's products only when the shopping list's own list is loaded,
        // and it drives the deletion check further down.
        List<Product> temp = new ArrayList<Product>();
        List<Product> productsToRemove = new ArrayList<Product>();

        try
        {
            HttpClient httpclient = new DefaultHttpClient();

            nameValuePairs.add(new BasicNameValuePair("username",
                    shoppingList.getDatabaseUserName()));

            nameValuePairs.add(new BasicNameValuePair("password", Common
                    .md5(shoppingList.getDatabasePassword())));

            // The empty-string test picks the list name sent to the server: either the shopping
            // list's own name or the explicitly requested one.
            if ("".equals(shoppingLisNameToLoad))
            {
                nameValuePairs.add(new BasicNameValuePair("listname",
                        shoppingList.getShoppingListName()));
            }
            else
            {
                nameValuePairs.add(new BasicNameValuePair("listname",
                        shoppingLisNameToLoad));
            }

            // Sent as the text "true" or "false".
            nameValuePairs.add(new BasicNameValuePair("delete", String.valueOf(deleteAfterDownLoad)));

            HttpPost httppost = new HttpPost(
                    CleverListSettings.serverUrl("http://www.listsync.example/cleverlist/getShoppingList.php"));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
            // A non-200 status closes the stream and is rethrown as IOException, so it falls into
            // the catch below with code 1.
            if (response.getStatusLine().getStatusCode() != 200)
            {
                is.close();
                throw new IOException(response.getStatusLine().toString());
            }

        } catch (Exception e)
        {
            Log.e("CleverList", "Fehler bei der http Verbindung " + e.toString());
            returnValue = 1;
            loadDoneHandler.sendEmptyMessage(1);
            return;
        }

        // convert response to string
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;

            // Each line is re-terminated with "\n", so a body of the two lines "[" and "]" becomes
            // "[\n]\n", which JSONArray still parses.
            while ((line = reader.readLine()) != null)
            {
                sb.append(line + "\n");
            }
            is.close();
            result = sb.toString();

            // The server signals bad credentials in the body, not in the status, and the text is
            // matched anywhere in the response.
            if (result.indexOf("ACCESS_DENIED") > -1)
            {
                returnValue = 2;
                loadDoneHandler.sendEmptyMessage(2);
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
            returnValue = 3;
            loadDoneHandler.sendEmptyMessage(3);
            return;
        }

        // parse json data
        try
        {
            // Each element must carry productname, unitOfWeight, quantity and comment. A missing
            // key throws JSONException and gives code 4, while a non-numeric unitOfWeight or
            // quantity throws NumberFormatException and gives code 5. Products added before the
            // failure stay in shoppingList.
            JSONArray jArray = new JSONArray(result);
            for (int i = 0; i < jArray.length(); i++)
            {
                json_data = jArray.getJSONObject(i);

                Product product = new Product();

                product.setName(json_data.get("productname").toString());
                product.setUnitOfWeight(Integer.valueOf(json_data.get(
                        "unitOfWeight").toString()));
                product.setQuantity(Double.valueOf(json_data.get("quantity")
                        .toString()));
                product.setComment(json_data.get("comment").toString());

                // For the own list, products go both to temp and to the list. For another list,
                // they are added under that list's name and are not recorded in temp.
                if ("".equals(shoppingLisNameToLoad))
                {
                    temp.add(product);
                    shoppingList.addProduct(product);
                }
                else
                {
                    shoppingList.addProduct(product, shoppingLisNameToLoad,
                            false);
                }

            }

            // The deletion sync runs only when server sync is enabled and the own list is loaded:
            // any local product whose name matches no downloaded product is removed. Example: the
            // server returns Milk, the local list holds Milk and Bread, so Bread is deleted.
            if (settings.isServerSync() && "".equals(shoppingLisNameToLoad))
            {
                // check for deleted products on the server
                for (Product productShoppingList : shoppingList
                        .getShoppingList())
                {
                    boolean foundOnServer = false;

                    for (Product productServer : temp)
                    {
                        if (productServer.getName().equals(
                                productShoppingList.getName()))
                        {
                            foundOnServer = true;
                            break;
                        }
                    }

                    if (!foundOnServer)
                    {
                        // Removals are gathered here and applied in a second loop, so the list
                        // being iterated is not modified during the iteration.
                        productsToRemove.add(productShoppingList);
                    }
                }
                for (Product product : productsToRemove)
                {
                    shoppingList.deleteProduct(product.getName());
                }
            }
        }

        catch (JSONException e)
        {
            returnValue = 4;
            loadDoneHandler.sendEmptyMessage(4);
            return;
        }

        catch (Exception e)
        {
            Log.e("CleverList", "Error: " + e.toString());
            returnValue = 5;
            loadDoneHandler.sendEmptyMessage(5);
            return;
        }

        // Reached only when every product has parsed and the deletion sync has finished.
        returnValue = 0;
        loadDoneHandler.sendEmptyMessage(0);
    }
}
