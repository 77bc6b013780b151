/*
 * Handles, on the UI thread, the result code of a product deletion carried in msg.what. Code 0
 * removes the finished job from the job batch when one was given, code 2 switches server sync off
 * and shows an access-denied toast, and every other code is ignored.
 */
package de.selletro.CleverList_SQL;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import de.selletro.CleverList.CleverListSettings;
import de.selletro.CleverList_JobBatch.JobBatch;
import de.selletro.CleverList_free.R;

public class DeleteProductDoneHandler extends Handler
{
	private Context content;
	private JobBatch jobBatch;
	private int jobId;

	//Constructor: used if product is deleted as job (= from batch)
	public DeleteProductDoneHandler(int jobId, JobBatch jobBatch,Context content){
		this.content=content;
		this.jobBatch=jobBatch;
		this.jobId=jobId;
	}
	
	//Constructor: used if product is not deleted as job (= not from batch)
	public DeleteProductDoneHandler(Context content){
		this.content=content;
		jobBatch=null;
		// A null batch and a jobId of -1 mark a standalone deletion, so case 0 skips removing a
		// job.
		jobId=-1;
	}
    
     public void handleMessage(Message msg)
     {
    	int errorcode=msg.what;
		switch (errorcode)
 		{
		case 0:{
			if (jobBatch!=null)
				jobBatch.deleteJobFromBatch(jobId);
			break;
		}
 		case 2:{
 			CleverListSettings settings=new CleverListSettings(content);
 			// Switches sync off in the stored settings after access is denied, before the toast
 			// tells the user.
 			settings.setServerSync(false);
 			Toast.makeText(content, "DeleteProductDone: "+content.getString(R.string.access_denied), Toast.LENGTH_SHORT).show();
 			break;
			}
 		}
	}
	
}
