/*
 * Firebase JobDispatcher service whose job only writes a debug log. Returning false from both
 * callbacks means the job has no pending work and is not rescheduled when stopped.
 */
package tj.agroinform.hosil;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * JobService for scheduled jobs; currently only logs when started.
 */
public class MyJobService extends JobService {

    private static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "Performing long running task in scheduled job");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
