/*
 * Checks that the manifest registers MyJobService as the only service in this package that answers
 * the job dispatcher's execute action. The test then starts the service with that intent under
 * Robolectric. The job must log its message under the MyJobService tag and stop itself, which
 * JobService does when onStartJob reports that no work is left.
 */
package tj.agroinform.hosil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyJobServiceTest {

    @Test
    public void dispatcherStartsJobWhichLogsAndFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        Intent execute = new Intent("com.firebase.jobdispatcher.ACTION_EXECUTE").setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(execute, 0);
        assertEquals(1, services.size());
        assertEquals(MyJobService.class.getName(), services.get(0).serviceInfo.name);

        // Start id 1 is the id that JobService passes back to stopSelf.
        MyJobService service = Robolectric.buildService(MyJobService.class, execute).create().startCommand(0, 1).get();
        assertEquals("Performing long running task in scheduled job", ShadowLog.getLogsForTag("MyJobService").get(0).msg);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
