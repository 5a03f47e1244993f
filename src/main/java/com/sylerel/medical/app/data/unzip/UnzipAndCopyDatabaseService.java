/*
 * Unpacks and copies the databases on the IntentService worker thread, then opens them to check
 * their integrity and reports the result. Progress goes through sendProgressStatus, which keeps
 * one system notification with id 1 in step and broadcasts every update as a STATUS intent with
 * progress, process_status, step and message extras. The notification manager and builder are
 * created on the first call with a state other than 2 or 3, and later calls reuse them. States 0
 * and 1 update the progress bar; 2 means finished and 3 means failed.
 */
package com.sylerel.medical.app.data.unzip;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.dialogs.AppUtilities;

import app.dictionary.search.AppConstants;

import com.sylerel.medical.app.application.MyApplication;
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare;
import com.jalnevo.dictionaries.dictionary16.R;

import app.ui.listeners.DictionaryChangeNotifier;

import database.DatabaseManager;

import progress.ProgressListener;

public class UnzipAndCopyDatabaseService extends IntentService implements ProgressListener {
    /**
     * Stays null until the first running-state update; sendProgressStatus reads this to decide
     * whether a final state should touch the notification at all.
     */
    public NotificationManager notificationManager = null;
    /**
     * Kept between calls so each update only changes the progress and text of one notification
     * instead of building a new one.
     */
    public NotificationCompat.Builder notificationBuilder = null;

    public UnzipAndCopyDatabaseService() {
        super("UnzipAndCopyDatabaseService");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            String error = "";
            if ("com.sylerel.medical.app.data.unzip.action.ACTION_START_UNZIP".equals(action)) {
                // A missing extra means false; the flag is stored on the DatabaseManager instance
                // before either its unzip or its copy call runs.
                boolean withFulltextSearch = intent.getBooleanExtra("withFulltextSearch", false);
                DatabaseManager DBM = DatabaseManager.getInstance(MyApplication.getContext());
                DBM.withFulltextSearch = withFulltextSearch;
                try {
                    // Both steps get this service as their ProgressListener, and copying only
                    // starts once unzipping returns; a Throwable from either skips the integrity
                    // check and goes to the outer catch.
                    DBM.unzipDatabases(this);
                    DBM.copyDatabases(this);
                    // validate database integrity
                    boolean isDatabaseIntegrityOk;
                    SQLiteException corruption = null;
                    DatabaseManager databaseManager = null;
                    // The result is true only when the main database passes and, if a fulltext
                    // database is open, that one passes too; a null fulltext database is not
                    // checked.
                    try {
                        databaseManager = DatabaseManager.getInstance(getBaseContext());
                        databaseManager.openMainDatabase();
                        databaseManager.openFulltextDatabase();
                        isDatabaseIntegrityOk = databaseManager.mainDatabase.isDatabaseIntegrityOk();
                        if (databaseManager.fulltextDatabase != null)
                            isDatabaseIntegrityOk &= databaseManager.fulltextDatabase.isDatabaseIntegrityOk();
                        databaseManager.close();
                    } catch (SQLiteException e) {
                        isDatabaseIntegrityOk = false;
                        corruption = e;
                    }
                    if (corruption == null) {
                        try {
                            databaseManager.close();
                        } catch (SQLiteException e) {
                            corruption = e;
                        }
                    }
                    // Corruption is only logged; the message the user sees comes from
                    // err_unpack_db below.
                    if (corruption != null) {
                        AppConstants.logError("UNZIP", "TestDataBase Database Corruption", corruption);
                    }
                    // error starts empty, so an empty string here means success; a failed check
                    // adds the localized err_unpack_db text.
                    error += isDatabaseIntegrityOk ? "" : getResources().getString(R.string.err_unpack_db);

                    // Listeners are told the database is ready only when neither the check nor
                    // anything earlier failed.
                    if (error.isEmpty()) {
                        DictionaryChangeNotifier.onDatabaseReady();
                    } else {
                        AppConstants.log("UNZIP", error);
                    }
                    DBM.close();
                } catch (Throwable e) {
                    // A thrown error's message is appended after any integrity message already in
                    // error, so any exception leaves error non-empty and the final status is 3.
                    error += AppUtilities.getErrorMessage(e);
                    AppConstants.logError("UNZIP", "catch error", e);
                    AppUtilities.logException(e);
                }
                // status 2: finished, status 3: failed
                sendProgressStatus(100, error.isEmpty() ? 2 : 3, "", error);
            }
        }
    }

    /**
     * Send current progress status. Fire system notification and broadcasting.
     *
     * @param progress    - Progress value
     * @param state       - Process status
     * @param step        - Step Name
     * @param description - Step Description
     */
    public final void sendProgressStatus(int progress, int state, String step, String description) {
        // no system notification is created when the work ends before one was shown
        if (notificationManager != null || (state != 2 && state != 3)) {
            // update system notification progress bar
            if (notificationManager == null) {
                // Reached on the first call with a running state; Android 8.0 and later need the
                // channel created before a notification can post, and IMPORTANCE_MIN keeps it
                // quiet.
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CharSequence name = getString(R.string.channel_name);
                    String description2 = getString(R.string.channel_description);
                    int importance = NotificationManager.IMPORTANCE_MIN;
                    NotificationChannel channel = new NotificationChannel("com.jalnevo.dictionaries.dictionary16.update", name, importance);
                    channel.setDescription(description2);
                    notificationManager.createNotificationChannel(channel);
                }
            }
            if (notificationBuilder == null) {
                Bitmap icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.icon_launcher);
                // The builder uses the same channel id that was registered above.
                notificationBuilder = new NotificationCompat.Builder(this, "com.jalnevo.dictionaries.dictionary16.update");
                notificationBuilder
                        .setContentTitle(getString(R.string.unpack_db))
                        .setContentText(getString(R.string.unpack_progress))
                        .setSmallIcon(R.drawable.unpack_white_24px)
                        .setLargeIcon(icon);

                // Tapping the notification opens FirstPrepare with its parent activities placed on
                // the back stack; FLAG_IMMUTABLE stops other apps from changing the wrapped
                // intent.
                Intent resultIntent = new Intent(this, FirstPrepare.class);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addParentStack(FirstPrepare.class);
                stackBuilder.addNextIntent(resultIntent);

                PendingIntent resultPendingIntent =
                        stackBuilder.getPendingIntent(
                                0,
                                PendingIntent.FLAG_IMMUTABLE
                        );
                notificationBuilder.setContentIntent(resultPendingIntent);
            }
            // The bar is determinate and out of 100, so a call with progress 40 shows it 40% full.
            notificationBuilder.setProgress(100, progress, false);
            if (1 == state || 0 == state) {
                // update current progress in notification bar
                notificationManager.notify(1, notificationBuilder.build());
            } else if (2 == state) {
                // Success removes the notification entirely.
                notificationManager.cancel(1);
            } else {
                // Any state other than 0, 1 or 2 switches the text to the error message, and
                // setProgress(0, 0, false) hides the bar so only the failure notice remains.
                notificationBuilder.setContentText(getString(R.string.err_unpack_db)).setProgress(0, 0, false);
                notificationManager.notify(1, notificationBuilder.build());
            }
        }

        // send progress information to main activity by broadcasting
        Intent localIntent = new Intent("com.sylerel.medical.app.data.unzip.action.STATUS");
        // The broadcast goes out on every call, including final states that skip the notification,
        // so a STATUS receiver always gets the end result.
        localIntent.putExtra("progress", progress);
        localIntent.putExtra("process_status", state);
        localIntent.putExtra("step", step);
        localIntent.putExtra("message", description);
        sendBroadcast(localIntent);
    }
}
