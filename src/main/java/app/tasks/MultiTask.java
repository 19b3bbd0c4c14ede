/*
 * Bundles an id and three untyped arguments into one object that implements several callback
 * interfaces, so each caller picks its behaviour through the id and the interface method it
 * invokes. onResult turns permission results into success or error codes. apply serves the SQLite
 * event store: it inserts an event with its context, payload chunks and metadata, runs retry
 * bookkeeping, reads events back from a cursor, or builds a metrics report from dropped-event
 * counts. The remaining methods release a preview capture request, persist and schedule an event,
 * attach a capture listener and apply preview rotation and transform updates, each reading first,
 * second and third with its own fixed meaning.
 */
package app.tasks;

import transport.EncodedData;
import transport.EventData;
import transport.EventRecord;
import transport.TransportContext;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Size;

import androidx.camera.core.SurfaceRequest;

import metrics.EventDropped;
import metrics.GlobalStats;
import metrics.MetricsReport;
import metrics.MetricsWindow;
import metrics.SourceMetrics;
import metrics.StorageStats;

import encoding.PayloadEncoding;

import runnables.TaskRunnable;

import persistence.CursorTask;
import persistence.Limits;
import persistence.PersistedEvent;
import persistence.SQLiteEventStore;
import persistence.TransactionTask;

import priority.PriorityMap;

import logging.Logging;

import threading.Threads;

import futures.TaskCompleter;

import sync.Callbacks;

import scheduling.Dispatcher;

import preview.CaptureListener;
import preview.Controller;
import preview.PreviewTransform;
import preview.Request;
import preview.SurfaceImpl;
import preview.ViewController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;
import jp.co.gallarix.hybridapp.appbase.api.geolocation.Geolocation;
import jp.co.gallarix.hybridapp.appbase.api.notification.Notification;

import functions.Pending;

import base.CameraConfig;
import base.Logger;
import base.RotationProvider;

import camera.CameraInternal;
import camera.CaptureSession;
import camera.ListenerRegistry;

public final class MultiTask implements SurfaceRequest.TransformationInfoListener, TaskCompleter.Resolver,
        Controller.Callback, Callbacks.Listener, SQLiteEventStore.Function,
        ApiExecutor.RequestPermissionResultCallback {
    public final int id;
    public final Object first;
    public final Object second;
    public final Object third;

    @Override
    public final void onResult(Map permissions) {
        final int id = this.id;
        final Object arg3 = this.third;
        final Object arg2 = this.second;
        final Object arg1 = this.first;
        switch (id) {
            case 9:
                Geolocation geolocation = (Geolocation) arg1;
                String permission = (String) arg2;
                String callbackId = (String) arg3;
                Boolean granted = (Boolean) permissions.get(permission);
                // A permission missing from the map counts the same as a denied one and yields
                // error code 1000.
                if (granted == null || !granted.booleanValue()) {
                    geolocation.sendErrorCode(callbackId, 1000);
                    break;
                } else {
                    geolocation.sendSuccess(callbackId);
                    break;
                }
            default:
                Notification notification = (Notification) arg1;
                String[] requested = (String[]) arg2;
                String notificationCallbackId = (String) arg3;
                // Permissions absent from the map are skipped, so they never cause a denial. For
                // example, requested {A, B} with a result map of {A: true} counts as all granted,
                // and an empty map does too.
                boolean allGranted = true;
                for (String requestedPermission : requested) {
                    Boolean permissionGranted = (Boolean) permissions.get(requestedPermission);
                    if (permissionGranted != null) {
                        allGranted = allGranted && permissionGranted.booleanValue();
                    }
                }
                if (!allGranted) {
                    notification.sendErrorCode(notificationCallbackId,
                            notification.hasAnyPermission(requested) ? 1000 : 1001);
                    break;
                } else {
                    notification.sendSuccess(notificationCallbackId);
                    break;
                }
        }
    }

    @Override
    public final Object apply(Object input) {
        // These locals are shared across the cases: cacheFull is used by case 5 and the default
        // case, zero fills counter columns, and sequence numbers payload chunks from 1.
        EventDropped.Reason cacheFull = EventDropped.Reason.CACHE_FULL;
        Integer zero = 0;
        int sequence = 1;
        final int id = this.id;
        final Object arg3 = this.third;
        final Object arg2 = this.second;
        final Object arg1 = this.first;
        switch (id) {
            case 5: {
                SQLiteEventStore store = (SQLiteEventStore) arg1;
                EventRecord event = (EventRecord) arg2;
                TransportContext transportContext = (TransportContext) arg3;
                SQLiteDatabase database = (SQLiteDatabase) input;
                // The size in bytes is page_size times page_count, both read through
                // store.getDb(). For example, 4096-byte pages times 250 pages gives 1,024,000
                // bytes.
                long pageCount = store.getDb().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long storageSize = store.getDb().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
                Limits limits = store.limits;
                Long result;
                // Once the store is at or above its limit, nothing is inserted. One CACHE_FULL
                // drop is recorded for the event's transport name, and -1 is returned in place of
                // an event id.
                if (storageSize >= limits.getMaxStorageSizeInBytes()) {
                    store.recordLogEventDropped(1L, cacheFull, event.getTransportName());
                    result = -1L;
                } else {
                    // An existing transport context row is reused. Otherwise a new one is inserted
                    // with its priority as an int and next_request_ms set to 0, and the insert's
                    // row id becomes the context id.
                    Long existingContextId = SQLiteEventStore.getTransportContextId(database, transportContext);
                    long contextId;
                    if (existingContextId != null) {
                        contextId = existingContextId;
                    } else {
                        ContentValues contextValues = new ContentValues();
                        contextValues.put("backend_name", transportContext.getBackendName());
                        contextValues.put("priority", Integer.valueOf(PriorityMap.toInt(transportContext.getPriority())));
                        contextValues.put("next_request_ms", zero);
                        if (transportContext.getExtras() != null) {
                            // Extras are stored as Base64 text.
                            contextValues.put("extras", Base64.encodeToString(transportContext.getExtras(), Base64.DEFAULT));
                        }
                        contextId = database.insert("transport_contexts", null, contextValues);
                    }
                    int maxBlobSize = limits.getMaxBlobByteSizePerRow();
                    byte[] bytes = event.getEncodedPayload().bytes;
                    boolean inline;
                    // A payload exactly maxBlobSize bytes long still counts as inline.
                    if (bytes.length <= maxBlobSize) {
                        inline = true;
                    } else {
                        inline = false;
                    }
                    ContentValues eventValues = new ContentValues();
                    eventValues.put("context_id", Long.valueOf(contextId));
                    eventValues.put("transport_name", event.getTransportName());
                    eventValues.put("timestamp_ms", Long.valueOf(event.getEventMillis()));
                    eventValues.put("uptime_ms", Long.valueOf(event.getUptimeMillis()));
                    eventValues.put("payload_encoding", event.getEncodedPayload().encoding.name);
                    eventValues.put("code", event.getCode());
                    eventValues.put("num_attempts", zero);
                    eventValues.put("inline", Boolean.valueOf(inline));
                    // A chunked event keeps an empty payload in its own row; its bytes live only
                    // in event_payloads.
                    eventValues.put("payload", inline ? bytes : new byte[0]);
                    long eventId = database.insert("events", null, eventValues);
                    if (!inline) {
                        // Payloads too big for one row are stored in numbered chunks
                        int chunkCount = (int) Math.ceil((double) bytes.length / maxBlobSize);
                        for (; sequence <= chunkCount; sequence++) {
                            byte[] chunk = Arrays.copyOfRange(bytes, (sequence - 1) * maxBlobSize,
                                    Math.min(sequence * maxBlobSize, bytes.length));
                            ContentValues payloadValues = new ContentValues();
                            payloadValues.put("event_id", Long.valueOf(eventId));
                            payloadValues.put("sequence_num", Integer.valueOf(sequence));
                            payloadValues.put("bytes", chunk);
                            database.insert("event_payloads", null, payloadValues);
                        }
                    }
                    // Each metadata entry becomes its own event_metadata row, linked to the new
                    // event id.
                    for (Map.Entry entry : Collections.unmodifiableMap(event.getMetadata()).entrySet()) {
                        ContentValues metadataValues = new ContentValues();
                        metadataValues.put("event_id", Long.valueOf(eventId));
                        metadataValues.put("name", (String) entry.getKey());
                        metadataValues.put("value", (String) entry.getValue());
                        database.insert("event_metadata", null, metadataValues);
                    }
                    // On success, the result is the row id of the new events row.
                    result = eventId;
                }
                return result;
            }
            case 6: {
                SQLiteEventStore store = (SQLiteEventStore) arg1;
                String updateStatement = (String) arg2;
                String query = (String) arg3;
                SQLiteDatabase database = (SQLiteDatabase) input;
                // The update statement and the query both come from the caller. The query's cursor
                // is handed to CursorTask(store, 2) through tryWithCursor.
                database.compileStatement(updateStatement).execute();
                SQLiteEventStore.tryWithCursor(database.rawQuery(query, null), new CursorTask(store, 2));
                // The delete runs last, after the update and the query. Events that reach 16
                // attempts through this call's update are therefore removed within the same call.
                database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                return null;
            }
            case 7: {
                SQLiteEventStore store = (SQLiteEventStore) arg1;
                List list = (List) arg2;
                TransportContext transportContext = (TransportContext) arg3;
                Cursor cursor = (Cursor) input;
                // The cursor columns are read in this order: 0 id, 1 transport name, 2 timestamp,
                // 3 uptime, 4 payload encoding, 5 inline payload, 6 code and 7 inline flag, where
                // non-zero means true.
                while (cursor.moveToNext()) {
                    long eventId = cursor.getLong(0);
                    boolean inline = cursor.getInt(7) != 0;
                    EventData.Builder builder = new EventData.Builder();
                    builder.metadata = new HashMap<>();
                    builder.setTransportName(cursor.getString(1));
                    builder.eventMillis = cursor.getLong(2);
                    builder.uptimeMillis = cursor.getLong(3);
                    String encodingName;
                    String chunkedEncodingName;
                    // A null encoding name falls back to SQLiteEventStore.DEFAULT_ENCODING. For
                    // chunked events, the event_payloads rows for this id are queried in
                    // sequence_num order and passed to new Pending(22) through tryWithCursor, and
                    // its result is used as the payload bytes.
                    builder.setEncodedPayload(inline
                            ? new EncodedData((encodingName = cursor.getString(4)) == null
                                    ? SQLiteEventStore.DEFAULT_ENCODING : new PayloadEncoding(encodingName),
                            cursor.getBlob(5))
                            : new EncodedData((chunkedEncodingName = cursor.getString(4)) == null
                                    ? SQLiteEventStore.DEFAULT_ENCODING : new PayloadEncoding(chunkedEncodingName),
                            (byte[]) SQLiteEventStore.tryWithCursor(store.getDb()
                                    .query("event_payloads", new String[]{"bytes"}, "event_id = ?",
                                            new String[]{String.valueOf(eventId)}, null, null, "sequence_num"),
                                    new Pending(22))));
                    // The code is set only when the column is not NULL, so builder.code keeps its
                    // default otherwise.
                    if (!cursor.isNull(6)) {
                        builder.code = cursor.getInt(6);
                    }
                    EventData eventData = builder.build();
                    // Results go into the caller's list, each paired with its row id and the given
                    // context, so apply returns null for this id.
                    list.add(new PersistedEvent(eventId, transportContext, eventData));
                }
                return null;
            }
            default: {
                SQLiteEventStore store = (SQLiteEventStore) arg1;
                Map droppedBySource = (Map) arg2;
                MetricsReport.Builder builder = (MetricsReport.Builder) arg3;
                Cursor cursor = (Cursor) input;
                // Each row carries a log source, a numeric drop reason and a count. The same
                // source may appear on several rows.
                while (cursor.moveToNext()) {
                    String logSource = cursor.getString(0);
                    int reasonCode = cursor.getInt(1);
                    EventDropped.Reason reason = EventDropped.Reason.REASON_UNKNOWN;
                    // Codes 1 through 6 map to named reasons. Code 0 stays REASON_UNKNOWN
                    // silently, while any other code, such as 9, is logged and also becomes
                    // REASON_UNKNOWN.
                    if (reasonCode != 0) {
                        if (reasonCode == 1) {
                            reason = EventDropped.Reason.MESSAGE_TOO_OLD;
                        } else if (reasonCode == 2) {
                            reason = cacheFull;
                        } else if (reasonCode == 3) {
                            reason = EventDropped.Reason.PAYLOAD_TOO_BIG;
                        } else if (reasonCode == 4) {
                            reason = EventDropped.Reason.MAX_RETRIES_REACHED;
                        } else if (reasonCode == 5) {
                            reason = EventDropped.Reason.INVALID_PAYLOD;
                        } else if (reasonCode == 6) {
                            reason = EventDropped.Reason.SERVER_ERROR;
                        } else {
                            Logging.log("SQLiteEventStore",
                                    "%d is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN",
                                    reasonCode);
                        }
                    }
                    long count = cursor.getLong(2);
                    // Rows are grouped per source, so two rows for one source add two EventDropped
                    // entries to the same list.
                    if (!droppedBySource.containsKey(logSource)) {
                        droppedBySource.put(logSource, new ArrayList<>());
                    }
                    ((List) droppedBySource.get(logSource)).add(new EventDropped(count, reason));
                }
                // Each source becomes one SourceMetrics holding a read-only view of its list,
                // appended to the builder.
                for (Map.Entry entry : (Set<Map.Entry>) droppedBySource.entrySet()) {
                    String key = (String) entry.getKey();
                    List value = (List) entry.getValue();
                    SourceMetrics sourceMetrics = new SourceMetrics(key, Collections.unmodifiableList(value));
                    builder.sources.add(sourceMetrics);
                }
                long now = store.clock.getTime();
                // The time window comes from a TransactionTask built with the current clock time.
                builder.window = (MetricsWindow) store.inTransaction(new TransactionTask(0, now));
                long pageCount = store.getDb().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long storageSize = store.getDb().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
                // The reported maximum is taken from Limits.DEFAULT, while the size itself is
                // measured from the live database.
                long maxStorageSize = Limits.DEFAULT.maxStorageSizeInBytes;
                StorageStats storageStats = new StorageStats(storageSize, maxStorageSize);
                builder.global = new GlobalStats(storageStats);
                builder.namespace = store.packageNameProvider.get();
                // The report is assembled from the builder fields set above, with a read-only view
                // of the source list.
                return new MetricsReport(builder.window, Collections.unmodifiableList(builder.sources),
                        builder.global, builder.namespace);
            }
        }
    }

    /**
     * Detaches a capture request: first is the listener, second the request and third the camera.
     * The request becomes IDLE only if it was the controller's active observer, its pending future
     * is cancelled, and its listener registry entry is removed and handed to the main thread.
     */
    public final void releaseCapture() {
        boolean deactivate;
        final ViewController.Listener listener = (ViewController.Listener) this.first;
        Request request = (Request) this.second;
        CameraInternal camera = (CameraInternal) this.third;
        final AtomicReference stateRef = listener.owner.activeObserver;
        while (true) {
            deactivate = false;
            // The loop ends without clearing when another value is active. It clears and marks
            // deactivation only when the active observer is exactly this request, and retries if
            // the swap failed while the request is still current.
            if (!stateRef.compareAndSet(request, null)) {
                if (stateRef.get() != request) {
                    break;
                }
            } else {
                deactivate = true;
                break;
            }
        }
        if (deactivate) {
            request.updateState(ViewController.State.IDLE);
        }
        // cancel(false) does not interrupt a task that is already running. The reference is then
        // dropped so it cannot be cancelled again.
        Future future = request.future;
        if (future != null) {
            future.cancel(false);
            request.future = null;
        }
        ListenerRegistry listeners = camera.listeners();
        // Removal happens under the registry's own lock. The entry is marked inactive before the
        // follow-up TaskRunnable is queued on the main thread.
        synchronized (listeners.entries) {
            ListenerRegistry.Entry entry = (ListenerRegistry.Entry) listeners.entries.remove(request);
            if (entry != null) {
                entry.active.set(false);
                Threads.mainThreadExecutor().execute(new TaskRunnable(listeners, 27, entry));
            }
        }
    }

    @Override
    public final Object flushTransport() {
        Dispatcher dispatcher = (Dispatcher) this.first;
        TransportContext transportContext = ((TransportContext) this.second);
        EventRecord eventRecord = (EventRecord) this.third;
        dispatcher.eventStore.persist(transportContext, eventRecord);
        dispatcher.workScheduler.schedule(transportContext, 1);
        return null;
    }

    @Override
    public final String addCaptureResultListener(TaskCompleter.Completer completer) {
        final Request request = (Request) this.first;
        CameraConfig config = ((CameraConfig) this.second);
        List list = (List) this.third;
        CaptureListener captureListener = new CaptureListener(completer, config);
        list.add(captureListener);
        ((CaptureSession) config).addCallback(Threads.directExecutor(), captureListener);
        return "waitForCaptureResult";
    }

    public final void onTransformationInfoUpdate(SurfaceRequest.TransformationInfo info) {
        final int id = this.id;
        final Object arg1 = this.first;
        final Object arg2 = this.second;
        final Object arg3 = this.third;
        boolean frontCamera = false;
        switch (id) {
            case 0:
                RotationProvider rotationProvider = (RotationProvider) arg1;
                PreviewSurfaceState previewSurfaceState = (PreviewSurfaceState) arg2;
                PreviewSurfaceState targetState = (PreviewSurfaceState) arg3;
                // The difference is normalized into 0..359. For example, 90 - 270 = -180, and
                // (-180 % 360 + 360) % 360 = 180.
                int targetRotation = info.getRotationDegrees() - rotationProvider.getRotation();
                int normalizedRotation = (targetRotation % 360 + 360) % 360;
                // The state is written only after confirming the main thread, and only when the
                // value changes.
                Threads.checkMainThread();
                if (targetState.rotationDegrees != normalizedRotation) {
                    targetState.rotationDegrees = normalizedRotation;
                }
                return;
            default:
                ViewController.Listener listener = (ViewController.Listener) arg1;
                CameraInternal cameraInternal = (CameraInternal) arg2;
                SurfaceRequest surfaceRequest = (SurfaceRequest) arg3;
                Logger.d("PreviewView", "Preview transformation info updated. " + info);
                // A null lens facing and the value 0 both set frontCamera to true. Every other
                // value leaves it false.
                Integer lensFacing = cameraInternal.cameraInfo().getLensFacing();
                if (lensFacing == null) {
                    Logger.w("PreviewView", "The lens facing is null, probably an external.");
                    frontCamera = true;
                } else if (lensFacing.intValue() == 0) {
                    frontCamera = true;
                }
                ViewController viewController = listener.owner;
                PreviewTransform previewTransform = viewController.previewTransform;
                Size resolution = surfaceRequest.getResolution();
                Logger.d("PreviewTransform", "Transformation info set: " + info + " " + resolution + " " + frontCamera);
                previewTransform.cropRect = info.getCropRect();
                previewTransform.rotationDegrees = info.getRotationDegrees();
                previewTransform.targetRotation = info.getTargetRotation();
                previewTransform.resolution = resolution;
                previewTransform.frontCamera = frontCamera;
                int infoTargetRotation = info.getTargetRotation();
                // A target rotation of -1 always selects display rotation. Otherwise display
                // rotation is used only when the implementation is a SurfaceImpl.
                if (infoTargetRotation == -1) {
                    viewController.useDisplayRotation = true;
                } else {
                    Controller implementation = viewController.implementation;
                    if (implementation == null || !(implementation instanceof SurfaceImpl)) {
                        viewController.useDisplayRotation = false;
                    } else {
                        viewController.useDisplayRotation = true;
                    }
                }
                // The new transform values are applied before the view is redrawn.
                viewController.applyTransform();
                viewController.redraw();
                return;
        }
    }

    /**
     * The argument order is (first, second, third, id), unlike DispatchRunnable's constructor.
     */
    public MultiTask(Object first, Object second, Object third, int id) {
        this.id = id;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
