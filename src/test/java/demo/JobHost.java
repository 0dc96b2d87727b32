package demo;

import android.Manifest;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.support.v4.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;

/**
 * The host's job scheduler (robolectric.properties): Robolectric's keeps the jobs it is given and runs none. This one
 * also runs each work item given to a JobIntentService as Android does: the service must be declared with the
 * BIND_JOB_SERVICE permission; a new instance is created, handed the work and destroyed once the work returns, all on
 * a thread of the job (Android creates and destroys it on the main thread, whose queue a test runs only when it idles).
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobHost extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        try {
            ServiceInfo info = RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(job.getService(), 0);
            // Android refuses job services that are not guarded by this permission; the same check
            // is made here.
            if (!Manifest.permission.BIND_JOB_SERVICE.equals(info.permission)) {
                throw new IllegalArgumentException(job.getService() + " does not require " + Manifest.permission.BIND_JOB_SERVICE);
            }
            Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
            // onHandleWork is protected, so it is opened up for the reflective call.
            Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            new Thread(() -> {
                // get() only creates the instance; onCreate and onDestroy are called by hand.
                Service service = Robolectric.buildService(type).get();
                service.onCreate();
                try {
                    onHandleWork.invoke(service, work.getIntent());
                } catch (ReflectiveOperationException e) {
                    // Thrown on the job's thread, not in the caller of enqueue.
                    throw new IllegalStateException(e);
                }
                // Not reached when the work throws.
                service.onDestroy();
            }).start();
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            // Also thrown when the service is not declared in the manifest.
            throw new IllegalArgumentException("no such job service: " + job.getService(), e);
        }
        // Robolectric's scheduler still records the job, so a test can see what was scheduled.
        return super.enqueue(job, work);
    }
}
