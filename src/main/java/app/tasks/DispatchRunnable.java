/*
 * Packs an integer selector and two untyped arguments into one Runnable, so many small deferred
 * actions can share a single class. run() casts first and second to the types its id expects and
 * performs one action, such as handing a preview surface request on, delivering a typeface,
 * finishing a job, binding a provider once, registering a lazy value, disposing an entry, running
 * a loader, releasing a barcode camera, applying window attributes or loading a URL. The id and
 * argument types are paired only by whoever constructs the object, so a mismatch shows up at run
 * time as a ClassCastException.
 */
package app.tasks;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Size;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.camera.core.SurfaceRequest;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import preview.Controller;
import preview.SurfaceImpl;
import preview.TextureImpl;
import preview.ViewController;

import background.Loader;
import background.ServiceHelper;

import java.util.Map;
import java.util.Set;

import jp.co.gallarix.hybridapp.appbase.api.barcode.Barcode;

import results.ResultCallback;

import functions.Pending;

import components.Provider;
import components.Store;

import fonts.FontRequestCallback;

import base.Logger;

import transport.Checks;

import disposables.Disposable;

import inject.Lazy;

public final class DispatchRunnable implements Runnable {
    public final int id;
    public final Object first;
    public final Object second;

    /**
     * Registers the lazy held in second with the store held in first. The store's lock makes the
     * check on store.values and the add one atomic step, so a value cannot slip in while the store
     * switches from pending to resolved.
     */
    private final void addToPending() {
        Store store = (Store) this.first;
        Lazy lazy = (Lazy) second;
        Object value = lazy;
        synchronized (store) {
            Set target;
            // Before the set is resolved the provider itself is queued, afterwards its value
            if (store.values == null) {
                target = store.pending;
            } else {
                target = store.values;
                // Resolving the lazy happens while the store lock is held, so a slow get() delays
                // every other add on the same store.
                value = lazy.get();
            }
            target.add(value);
        }
    }

    @Override
    public final void run() {
        final int id = this.id;
        final Object arg2 = this.second;
        final Object arg1 = this.first;
        switch (id) {
            case 0:
                Checks.check(arg1);
                throw null;
            case 1:
                Checks.check(arg1);
                throw null;
            case 2:
                ((ViewController.Listener) arg1).owner.requestListener.onRequest((SurfaceRequest) arg2);
                return;
            case 3:
                SurfaceImpl surfaceImpl = (SurfaceImpl) arg1;
                SurfaceRequest surfaceRequest = (SurfaceRequest) arg2;
                SurfaceImpl.Session session = surfaceImpl.session;
                // The old session is reset before the new request is stored. Without a surface
                // yet, the holder is sized to the request's resolution and the method waits for
                // creation; a surface that exists is handed to the request at once.
                session.reset();
                session.request = surfaceRequest;
                Size resolution = surfaceRequest.getResolution();
                session.size = resolution;
                // The size taken from the request is kept on the session, whichever of the two
                // branches below runs.
                session.needsLayout = false;
                if (!session.hasSurface()) {
                    Logger.d("SurfaceViewImpl", "Wait for new Surface creation.");
                    session.owner.surfaceView.getHolder().setFixedSize(resolution.getWidth(), resolution.getHeight());
                    return;
                }
                session.provideSurface();
                return;
            case 4:
                TextureImpl textureImpl = (TextureImpl) arg1;
                SurfaceRequest finishedRequest = (SurfaceRequest) arg2;
                SurfaceRequest currentRequest = textureImpl.request;
                // The stored request is cleared only when it is the same instance that finished,
                // so a newer request stored in the meantime survives.
                if (currentRequest != null && currentRequest == finishedRequest) {
                    textureImpl.request = null;
                    textureImpl.surfaceHolder = null;
                }
                Controller.Callback surfaceCallback = textureImpl.callback;
                if (surfaceCallback != null) {
                    ((MultiTask) surfaceCallback).releaseCapture();
                    textureImpl.callback = null;
                    return;
                }
                return;
            case 6:
                ((FontRequestCallback.Receiver) arg1).onTypefaceRetrieved((Typeface) arg2);
                return;
            case 7:
                JobService jobService = (JobInfoSchedulerService) arg1;
                JobParameters jobParameters = (JobParameters) arg2;
                // Passing false to jobFinished tells the job scheduler not to reschedule this job.
                jobService.jobFinished(jobParameters, false);
                return;
            case 8:
                Provider provider = (Provider) arg1;
                Lazy delegate = (Lazy) arg2;
                // Provider.EMPTY marks a provider that has no delegate yet, so a second call with
                // any delegate is rejected here.
                if (provider.delegate != Provider.EMPTY) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                Pending handler;
                // The handler is read and cleared and the delegate is stored in one locked step,
                // so the waiting handler is taken exactly once.
                synchronized (provider) {
                    handler = provider.handler;
                    provider.handler = null;
                    provider.delegate = delegate;
                }
                // A handler that was waiting for the value gets it outside the lock.
                if (handler != null) {
                    handler.handle(delegate);
                }
                return;
            case 9:
                addToPending();
                return;
            case 10:
                ((Disposable) ((Map.Entry) arg1).getKey()).dispose();
                return;
            case 11:
                ServiceHelper serviceHelper = (ServiceHelper) arg1;
                ServiceHelper.handle((Intent) arg2);
                return;
            case 12:
                Loader loader = (Loader) arg1;
                ResultCallback resultCallback = (ResultCallback) arg2;
                try {
                    // onSuccess is inside the try, so an Exception thrown by the callback itself
                    // is also reported through onFailure.
                    resultCallback.onSuccess(loader.load());
                    return;
                } catch (Exception e) {
                    resultCallback.onFailure(e);
                    return;
                }
            case 13:
                Barcode barcode = (Barcode) arg1;
                String callbackId = (String) arg2;
                // The camera is released before success is reported for the given callback id.
                barcode.releaseCamera();
                barcode.sendSuccess(callbackId);
                return;
            case 14:
                ((Window) arg1).setAttributes((WindowManager.LayoutParams) arg2);
                return;
            default:
                ((WebView) arg1).loadUrl((String) arg2);
                return;
        }
    }

    /**
     * The argument order is (first, id, second), which differs from the order in MultiTask's
     * constructor.
     */
    public DispatchRunnable(Object first, int id, Object second) {
        this.id = id;
        this.first = first;
        this.second = second;
    }
}
