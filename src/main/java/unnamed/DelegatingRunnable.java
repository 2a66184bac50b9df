package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.webkit.PermissionRequest;

import androidx.activity.ComponentActivity;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.firebase.installations.FirebaseInstallations;

import java.lang.reflect.Method;

import org.apache.commons.lang3.Functions;
import org.apache.commons.lang3.concurrent.TimedSemaphore;
import org.apache.commons.lang3.function.Failable;
import org.apache.commons.lang3.function.FailableRunnable;

import telsanix.activity.WebViewActivityCamera.Permissions;

public final class DelegatingRunnable implements Runnable {
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((ComponentActivity) this.target).invalidateOptionsMenu();
                return;
            case 1:
                TaskRunner.process((TaskRunner) this.target);
                return;
            case 2:
                // Recreates the activity; on API 26/27 the relaunch goes through the reflected method.
                Activity activity = (Activity) this.target;
                int i = ConfigFlags.configFlag;
                if (!activity.isFinishing()) {
                    int j = Build.VERSION.SDK_INT;
                    int k = 1;
                    if (j >= 28) {
                        Class<?> compatClass = RecreateCompat.compatClass;
                        activity.recreate();
                    } else {
                        Class<?> compatClass = RecreateCompat.compatClass;
                        int m;
                        int i1;
                        if ((j == 26) || (j == 27)) {
                            m = k;
                        } else {
                            m = 0;
                        }
                        if ((m == 0) || (RecreateCompat.relaunchMethod != null)) {
                            if ((RecreateCompat.altMethod == null) && (RecreateCompat.altField == null)) {
                                k = 0;
                            }
                            if (k != 0) {
                                try {
                                    Object token = RecreateCompat.tokenField.get(activity);
                                    if (token == null) {
                                        k = 0;
                                    } else {
                                        Object outer = RecreateCompat.outerField.get(activity);
                                        if (outer == null) {
                                            k = 0;
                                        } else {
                                            Application application = activity.getApplication();
                                            RecreateCompat.ActivityCallbacks callbacks = new RecreateCompat.ActivityCallbacks(activity);
                                            application.registerActivityLifecycleCallbacks(callbacks);
                                            Handler handler = RecreateCompat.handler;
                                            handler.post(new TokenCallbackRunnable(callbacks, token));
                                            if ((j == 26) || (j == 27)) {
                                                i1 = 1;
                                            } else {
                                                i1 = 0;
                                            }
                                            try {
                                                if (i1 != 0) {
                                                    Method relaunch = RecreateCompat.relaunchMethod;
                                                    Boolean no = Boolean.FALSE;
                                                    relaunch.invoke(outer, new Object[]{token, null, null, 0, no, null, null, no, no});
                                                } else {
                                                    activity.recreate();
                                                }
                                            } catch (Throwable e) {
                                                RecreateCompat.handler.post(new ApplicationCallbackRunnable(application, callbacks));
                                                throw e;
                                            }
                                            handler.post(new ApplicationCallbackRunnable(application, callbacks));
                                        }
                                    }
                                } catch (Throwable ignored) {
                                    k = 0;
                                }
                            }
                        } else {
                            k = 0;
                        }
                    }
                    if (k == 0) {
                        activity.recreate();
                    }
                }
                return;
            case 3:
                WorkInitializer.b((WorkInitializer) this.target);
                return;
            case 4:
                FirebaseInstallations.b((FirebaseInstallations) this.target);
                return;
            case 5:
                Functions.e((Functions.FailableRunnable) this.target);
                return;
            case 6:
                ((TimedSemaphore) this.target).endOfPeriod();
                return;
            case 7:
                Failable.a((FailableRunnable) this.target);
                return;
            default:
                PermissionRequest request = (PermissionRequest) this.target;
                int grantCode = Permissions.grantCode;
                request.grant(new String[]{"android.webkit.resource.AUDIO_CAPTURE", "android.webkit.resource.VIDEO_CAPTURE"});
        }
    }

    public DelegatingRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
