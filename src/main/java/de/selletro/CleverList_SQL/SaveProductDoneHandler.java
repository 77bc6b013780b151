/*
 * Receives the result code of a product upload on the thread that owns its Looper. Code 0 logs
 * success and, when the handler was built with a JobBatch, removes the finished job from it; code
 * 2 shows an access-denied toast and turns server sync off. Every other code is ignored, so a
 * failed job stays in the batch.
 */
package de.selletro.CleverList_SQL;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import de.selletro.CleverList.CleverListSettings;
import de.selletro.CleverList_JobBatch.JobBatch;
import de.selletro.CleverList_free.R;

public class SaveProductDoneHandler extends Handler {
    private Context content;
    private JobBatch jobBatch;
    private int jobId;

    /**
     * Without a batch, jobId stays -1 and success only logs.
     */
    public SaveProductDoneHandler(Context content) {
        this.content = content;
        this.jobBatch = null;
        this.jobId = -1;
    }

    public SaveProductDoneHandler(int jobId, JobBatch jobBatch, Context content) {
        this.content = content;
        this.jobBatch = jobBatch;
        this.jobId = jobId;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                Log.d("CleverList", content.getString(R.string.Successfully_transfered));
                if (jobBatch != null) {
                    jobBatch.deleteJobFromBatch(jobId);
                }
                break;
            case 2:
                Toast.makeText(content,
                        content.getString(R.string.access_denied),
                        Toast.LENGTH_SHORT).show();
                CleverListSettings settings = new CleverListSettings(content);
                settings.setServerSync(false);
                break;
        }
    }
}
