// Stand-in for the job dispatcher's JobParameters (com.firebase:firebase-jobdispatcher is not
// served): the job handed to JobService.onStartJob; the app reads nothing from it.
package com.firebase.jobdispatcher;

public interface JobParameters {
}
