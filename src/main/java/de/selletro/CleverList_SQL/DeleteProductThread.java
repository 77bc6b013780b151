/*
 * Deletes a product on the server from a worker thread. It posts the stored user name, the MD5 of
 * the password and the product name as a UTF-8 form. It reads the whole reply and leaves an
 * outcome code in returnValue. The codes are 0 for success, 1 for an unknown host, 5 for any other
 * request failure or a non-200 status, 3 for a read failure and 2 when the reply contains
 * ACCESS_DENIED. No message is sent, so the code is only available through getTransferResult.
 */
package de.selletro.CleverList_SQL;

import android.content.Context;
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

class DeleteProductThread extends Thread
{
	/**
	 * Defaults to 0, which equals the success code, so it is only meaningful after run has
	 * returned.
	 */
	int returnValue;
	Product productToDelete;
	CleverListSettings settings;
	String result;
	InputStream is=null;  
	DeleteProductThread(Product product,Context content)
    {
		productToDelete=product;
		settings=new CleverListSettings(content);
    }
	/**
	 * Must be called before run, which reads the product's name once when it builds the form.
	 */
	public void setProductToDelete(Product product)
    {
		productToDelete=product;
    }
	public int getTransferResult()
	{
		return returnValue;
	}
	public void run()
    {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        try
        {
        	HttpClient httpclient = new DefaultHttpClient();
        	nameValuePairs.add(new BasicNameValuePair("username",settings.getUserName()));
        	nameValuePairs.add(new BasicNameValuePair("password", Common.md5(settings.getPassword())));
        	nameValuePairs.add(new BasicNameValuePair("productname", productToDelete.getName()));
            HttpPost httppost = new HttpPost(CleverListSettings.serverUrl("http://www.listsync.example/cleverlist/deleteShoppingList.php"));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
            // A non-200 status closes the stream and throws an IOException. That is not an
            // UnknownHostException, so it lands in the general catch and yields code 5.
            if (response.getStatusLine().getStatusCode() != 200)
            {
                is.close();
                throw new IOException(response.getStatusLine().toString());
            }
        }
        catch (UnknownHostException e)
        {
        	// This catch precedes the general one, so a failure to resolve the host reports 1
        	// instead of 5.
        	Log.e("CleverList", "Error: "+e.toString());
        	returnValue = 1;
			return;
        }
        catch(Exception e)
        {
            Log.e("CleverList", "Error: "+e.toString());
			returnValue = 5;//could not delete product
			return;
        }
 
         
        //convert reponse to string
        try
        {
            // Reads the whole body line by line into sb, appending a newline after each line.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"utf-8"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line=reader.readLine()) != null)
            {
            	sb.append(line+"\n");
            }
            is.close();
            result=sb.toString();
            // Any occurrence of ACCESS_DENIED anywhere in the body gives code 2. Any other body
            // counts as success, since its content is not otherwise checked.
            if (result.indexOf("ACCESS_DENIED")>-1)
            {
            	returnValue = 2;//access denied
            	return;
            }
        }
        catch(Exception e)
        {
            // Closing is best effort, and its exception is swallowed so that code 3 is still set.
            try
            {
                is.close();
            }
            catch(Exception e2)
            {
            }
			returnValue = 3;
			return;
        }
        
		returnValue = 0;//no error occured
		return;
    }
}
