/*
 * Runs a foreground service that installs the watch face file named by the "path" extra of its
 * start intent onto the paired band. onStartCommand posts the ongoing notice, picks a
 * DeviceHandler subclass for the stored device type, parses the file into a WatchFaceFile and
 * hands it to the handler's install. The handler reports back through installCallback, whose
 * progress, completion and failure methods each send a broadcast limited to this app. Completion
 * and failure also replace the ongoing notice and stop the service, and onDestroy closes the last
 * handler held.
 */
package com.elrorel.miband.bluetooth;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import kotlin.Lazy;
import kotlin.LazyKt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import java.io.File;

import providers.NotificationManagerProvider;

import devices.FallbackHandler;
import devices.OffsetHandler;
import devices.IndexedHandler;
import devices.DeviceHandler;
import devices.LegacyHandler;
import devices.StandardHandler;

import watchface.WatchFaceFile;

import reporting.ErrorReporter;

import devicetype.DeviceType;

import settings.DeviceTypeStore;

public final class BleService extends Service {
    /**
     * Set from the start intent on every start and null when the extra is absent; it is read again
     * just before parsing.
     */
    public String watchFacePath;
    /**
     * Null until a start that carries a path; onDestroy closes whichever handler it holds last.
     */
    public DeviceHandler deviceHandler;
    /**
     * The value is computed on the first getValue call and reused after that.
     */
    public final Lazy notificationManager;
    /**
     * Given to each new handler before install, so progress, success and failure come back into
     * this service.
     */
    public final DeviceHandler.Callback installCallback;

    public BleService() {
        notificationManager = LazyKt.lazy(new NotificationManagerProvider(this));

        installCallback = new DeviceHandler.Callback() {
            @Override
            public final void onInstallComplete() {
                BleService service = BleService.this;
                // The result notice uses the same channel and the same notification id, 918, as
                // the foreground notice, so notify replaces the ongoing notice instead of adding a
                // second one.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "BleServiceChannel");
                builder.setSmallIcon(2131231221);
                builder.setContentTitle(service.getApplicationInfo().loadLabel(service.getPackageManager()));
                builder.setContentText(service.getString(2131952143));
                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                builder.setAutoCancel(true);
                Intent intent = new Intent("com.elrorel.miband.ACTION_WATCH_FACE_INSTALLED");
                intent.setPackage(service.getPackageName());
                service.sendBroadcast(intent);
                ((NotificationManager) service.notificationManager.getValue()).notify(918, builder.build());
                // STOP_FOREGROUND_DETACH leaves the notification just posted on screen
                // after the service stops. It must come after notify so that the result is what
                // stays visible.
                ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_DETACH);
                // Stopping here ends the service after one install, and onDestroy then closes the
                // handler.
                service.stopSelf();
            }

            @Override
            public final void onInstallFailed(int errorCode) {
                BleService.this.showInstallFailure(errorCode);
            }

            @Override
            public final void onInstallProgress(double progress) {
                Context context = BleService.this;
                Intent intent = new Intent("com.elrorel.miband.ACTION_WATCH_FACE_INSTALL_PROGRESS");
                intent.putExtra("progress", progress);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        };
    }

    /**
     * Shared by the callback's failure path and the parse error in onStartCommand, which passes
     * code 3. The code travels in the "error_code" extra, and notify, detach and stop run in the
     * same order as on success.
     */
    public final void showInstallFailure(int errorCode) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "BleServiceChannel");
        builder.setSmallIcon(2131231119);
        builder.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()));
        builder.setContentText(getString(2131951833));
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setAutoCancel(true);
        Intent intent = new Intent("com.elrorel.miband.ACTION_WATCH_FACE_INSTALL_FAILED");
        intent.putExtra("error_code", errorCode);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        ((NotificationManager) notificationManager.getValue()).notify(918, builder.build());
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH);
        stopSelf();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stays null when the service was started without a path, so nothing is closed then.
        DeviceHandler manager = deviceHandler;
        if (manager != null) {
            manager.close();
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String path;
        if (intent != null) {
            path = intent.getStringExtra("path");
        } else {
            path = null;
        }
        this.watchFacePath = path;
        // A null intent and a missing "path" extra both skip the install and go to the stop at the
        // end.
        if (intent != null && path != null) {
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= Build.VERSION_CODES.O) {
                Lazy managerValue = this.notificationManager;
                // The channel is created only once, and later starts find it and skip creation.
                // Low importance means the ongoing notice makes no sound.
                if (((NotificationManager) managerValue.getValue()).getNotificationChannel("BleServiceChannel") == null) {
                    NotificationChannel channel = new NotificationChannel("BleServiceChannel", getString(2131951742), NotificationManager.IMPORTANCE_LOW);
                    ((NotificationManager) managerValue.getValue()).createNotificationChannel(channel);
                }
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "BleServiceChannel");
            builder.setSmallIcon(2131231117);
            builder.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()));
            builder.setContentText(getString(2131951855));
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            // Not auto-cancelled, because this notice must stay while the install runs, unlike the
            // result notices.
            builder.setAutoCancel(false);

            Notification notification = builder.build();
            // API 29 and later take a foreground service type. Older releases use the
            // two-argument call.
            if (sdkInt >= Build.VERSION_CODES.Q) {
                this.startForeground(918, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
            } else {
                this.startForeground(918, notification);
            }

            // Pick the transfer handler that matches the paired device type.
            // The device type is read again when the file is parsed below. Both reads must give
            // the same type, or the handler and the file format will not match.
            DeviceType deviceType = DeviceTypeStore.getDeviceType(this);
            DeviceHandler handler;
            if (deviceType.equals(DeviceType.Standard.INSTANCE)) {
                handler = new StandardHandler(this);
            } else if (deviceType.equals(DeviceType.Legacy.INSTANCE)) {
                handler = new LegacyHandler(this);
            } else if (deviceType.equals(DeviceType.Indexed.INSTANCE)) {
                IndexedHandler indexedHandler = new IndexedHandler(this);
                handler = indexedHandler;
                // The indexed and offset handlers get -1 in their field before install.
                indexedHandler.index = -1;
            } else if (deviceType.equals(DeviceType.Offset.INSTANCE)) {
                OffsetHandler offsetHandler = new OffsetHandler(this);
                handler = offsetHandler;
                offsetHandler.offset = -1;
            } else {
                if (!deviceType.equals(DeviceType.Fallback.INSTANCE)) {
                    // Any type outside these five ends the start with an exception.
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                handler = new FallbackHandler(this);
            }

            DeviceHandler.Callback callback = this.installCallback;
            handler.callback = callback;
            // Stored before parsing, so the handler is kept even when parsing fails and is later
            // closed in onDestroy.
            this.deviceHandler = handler;

            WatchFaceFile watchFaceFile;
            try {
                String filePath = this.watchFacePath;
                watchFaceFile = WatchFaceFile.Factory.fromFile(new File(filePath), DeviceTypeStore.getDeviceType(this));
            } catch (Exception e) {
                // A parse failure ends the start here: the failure notice and broadcast go out
                // with code 3 and the service stops before any transfer.
                this.showInstallFailure(3);
                ErrorReporter.getInstance().report(e);
                return Service.START_NOT_STICKY;
            }

            DeviceHandler currentHandler = this.deviceHandler;
            if (currentHandler != null) {
                // The service stays in the foreground until the callback reports success or
                // failure.
                currentHandler.install(watchFaceFile);
            }

            // START_NOT_STICKY means the system does not restart a killed service, so an
            // interrupted install is not retried on its own.
            return Service.START_NOT_STICKY;
        }
        // With no path there is nothing to install, so any foreground notice is removed and the
        // service stops at once.
        this.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        this.stopSelf();
        return Service.START_NOT_STICKY;
    }
}
