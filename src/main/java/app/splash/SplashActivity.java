/*
 * Plays a staged logo animation on the splash screen while two tasks finish: getting the app
 * language through Play split install, and unzipping and copying the database in a background
 * service. The list screen opens only once both the animation and the install flags are set.
 * stateListener is registered between onResume and onPause and turns session updates into progress
 * display, a confirmation dialog, error dialogs or a call to onLanguageReady. onLanguageReady
 * schedules deferred removal of other languages and unneeded modules, records which modules are
 * present in StaticData, and starts the unzip service. The service reports through statusReceiver,
 * registered between onStart and onStop, which sets installDone.
 */
package app.splash;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cylavik.CloseAppClickListener;

import app.dialogs.AppUtilities;

import app.dictionary.search.AppConstants;

import com.github.lzyzsd.circleprogress.CircleProgress;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallErrorCode;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.data.unzip.UnzipAndCopyDatabaseService;
import com.sylerel.medical.app.ui.common.LocaleHelper;
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity;
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper;
import com.sylerel.medical.app.utils.analytics.TrackerUtils;
import com.jalnevo.dictionaries.dictionary16.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The activity is its own AnimationListener, so onAnimationEnd can tell which animation ended by
 * comparing references with the fields and then start the next stage.
 */
public class SplashActivity extends AppCompatActivity implements Animation.AnimationListener {

    public static final int DEFAULT_VALUE = 0;

    public ImageView smallArrowView, bigArrowView, roundLogoView, logo24View, hoursLogoView;
    public Animation logoSmallArrowAnim, logoBigArrowAnim, logoRoundAnim, logoLeftTextAnim, logoLeftText24Anim, logoHideAnim;
    /**
     * The stage runNextAnimation plays, from 1 to 4; onAnimationEnd sets it to the next stage
     * before each later call.
     */
    public int animationStage = 1;
    /**
     * Both flags must be true before proceedIfReady leaves the splash; animationDone comes from
     * the animation chain and installDone from the unzip service's status broadcast.
     */
    public volatile boolean animationDone = false, installDone = false;
    public TextView messageView;
    public CircleProgress progressView;
    public SplitInstallManager splitInstallManager;

    @Override
    public final void attachBaseContext(Context newBase) {
        // The base context is wrapped with the locale from LocaleHelper so resources load in the
        // app language; SplitCompat.installActivity then lets this activity reach code and
        // resources from splits installed after launch, including language splits.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        StaticData.changeToTheme(this, false);

        super.onCreate(savedInstanceState);

        splitInstallManager = SplitInstallManagerFactory.create(this);

        setContentView(R.layout.splashscreen_activity);

        logoSmallArrowAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.logosmallarrow);
        logoBigArrowAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.logobigarrow);
        logoRoundAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.logoroundleft);
        logoLeftTextAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.logolefttext);
        logoLeftText24Anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.logolefttext24);
        logoHideAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.logohide);

        // onAnimationEnd compares references, so only animations given this listener, here or in
        // runNextAnimation, can move the chain forward.
        logoSmallArrowAnim.setAnimationListener(this);
        logoLeftTextAnim.setAnimationListener(this);
        logoRoundAnim.setAnimationListener(this);
        logoLeftText24Anim.setAnimationListener(this);

        smallArrowView = findViewById(R.id.imageView_logo_smallarrow);
        bigArrowView = findViewById(R.id.imageView_logo_bigarrow);
        roundLogoView = findViewById(R.id.imageView_logo_round);
        logo24View = findViewById(R.id.imageView_logo24);
        hoursLogoView = findViewById(R.id.imageView_logo_hours);

        progressView = findViewById(R.id.progressContainer);
        messageView = findViewById(R.id.message);

        // Starts stage 1; each later stage is started from onAnimationEnd.
        runNextAnimation();

        TrackerUtils.initFirebaseAnalitics(this);
    }

    /**
     * After the first start (firstStartCount above zero) the animation is cut to 100 ms; for
     * example the 300 ms translate stages drop to 100 ms.
     */
    public static void shortenDuration(Animation animation) {
        if (StaticData.firstStartCount > 0) animation.setDuration(100);
    }


    public final void runNextAnimation() {
        // Stage 1 runs both arrow animations and plays logoHideAnim on the 24 and hours logos; the
        // end of logoSmallArrowAnim leads to stage 2.
        if (animationStage == 1) {
            shortenDuration(logoSmallArrowAnim);
            shortenDuration(logoBigArrowAnim);

            smallArrowView.startAnimation(logoSmallArrowAnim);
            bigArrowView.startAnimation(logoBigArrowAnim);
            logo24View.startAnimation(logoHideAnim);
            hoursLogoView.startAnimation(logoHideAnim);
        }
        if (animationStage == 2) {
            // applyDimension turns -100 dp into pixels for the screen density, for example -200 px
            // at density 2.0, so the views slide left by that amount; setFillAfter keeps them at
            // the end position.
            float jumpRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -100, getResources().getDisplayMetrics());
            // A new TranslateAnimation replaces the field so the reference check in onAnimationEnd
            // matches this instance; one object drives three views, and its end moves the chain to
            // stage 3.
            logoRoundAnim = new TranslateAnimation(0, jumpRight, 0, 0);
            logoRoundAnim.setDuration(300);
            shortenDuration(logoRoundAnim);
            logoRoundAnim.setFillAfter(true);
            logoRoundAnim.setAnimationListener(this);
            smallArrowView.startAnimation(logoRoundAnim);
            bigArrowView.startAnimation(logoRoundAnim);
            roundLogoView.startAnimation(logoRoundAnim);
            animationDone = true;
        }
        if (animationStage == 3) {
            float jumpRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -15, getResources().getDisplayMetrics());
            // The slide starts 2000 px to the right and ends at the negated -15 dp, i.e. +30 px at
            // density 2.0; setAlpha(1) makes the view fully opaque before it slides in.
            logoLeftText24Anim = new TranslateAnimation(2000, -jumpRight, 0, 0);
            logoLeftText24Anim.setDuration(300);
            shortenDuration(logoLeftText24Anim);
            logoLeftText24Anim.setFillAfter(true);
            logoLeftText24Anim.setAnimationListener(this);
            logo24View.setAlpha(1);
            logo24View.startAnimation(logoLeftText24Anim);
        }
        // Same slide as stage 3, for the hours logo; its end is the last step of the chain.
        if (animationStage == 4) {
            float jumpRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -15, getResources().getDisplayMetrics());
            logoLeftTextAnim = new TranslateAnimation(2000, -jumpRight, 0, 0);
            logoLeftTextAnim.setDuration(300);
            shortenDuration(logoLeftTextAnim);
            logoLeftTextAnim.setFillAfter(true);
            logoLeftTextAnim.setAnimationListener(this);
            hoursLogoView.setAlpha(1);
            hoursLogoView.startAnimation(logoLeftTextAnim);
        }
        // The increment does not drive the chain, because onAnimationEnd sets the stage before
        // each call.
        animationStage++;
    }

    public final void proceedIfReady() {
        // Both the unzip status and the last animation stage call this; the list opens once.
        if (isFinishing()) return;
        if (animationDone && installDone) {
            Intent mainIntent = new Intent(this, ItemsListActivity.class);
            startActivity(mainIntent);
            // When StaticData.onRate is set, the saved start count becomes firstStartCount plus
            // one, e.g. 0 becomes 1, before the splash closes.
            if (StaticData.onRate) StaticData.saveRateStartCount(getApplicationContext(), StaticData.firstStartCount + 1);
            finish();
        }
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Stages run in a fixed order: small arrow, round slide, 24 logo, hours logo; only the
        // last one sets animationDone and tries to proceed.
        if (animation == logoSmallArrowAnim) {
            animationStage = 2;
            runNextAnimation();
        }
        if (animation == logoRoundAnim) {
            animationStage = 3;
            runNextAnimation();
        }
        if (animation == logoLeftText24Anim) {
            animationStage = 4;
            runNextAnimation();
        }
        if (animation == logoLeftTextAnim) {
            animationDone = true;
            proceedIfReady();
        }
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    /**
     * Continues only when the ready language equals StaticData.lang; for any other language the
     * activity is recreated, which runs attachBaseContext again with the current locale.
     */
    public final void onLanguageReady(String moduleName) {
        if (StaticData.lang.equals(moduleName)) {

            //uninstall all installed languages except the current one
            ArrayList<Locale> unusedLangList = new ArrayList<>();
            // Collects each installed language except the ready one as a Locale; Play removes them
            // later with a deferred uninstall, and the result is logged only when feature_install
            // debugging is on.
            for (String lang_iter : splitInstallManager.getInstalledLanguages()) {
                if (!lang_iter.equals(moduleName)) {
                    unusedLangList.add(LocaleHelper.getLocaleForLang(lang_iter));
                }
            }
            if (!unusedLangList.isEmpty())
                splitInstallManager.deferredLanguageUninstall(unusedLangList)
                        .addOnCompleteListener(task -> {
                            if (AppConstants.DEBUG.feature_install)
                                AppConstants.logWithTag("SplitMsg", "deferredLanguageUninstall_completed:" + task.isComplete());
                        })
                        .addOnFailureListener((exception) -> {
                            if (AppConstants.DEBUG.feature_install)
                                AppConstants.logWithTag("SplitMsg", "deferredLanguageUninstall_error:" + exception.getMessage());
                        });

            //uninstall modules that are not needed
            String needToInstall;
            // With offline images the module to keep is the language-specific name built from
            // features_name_template; otherwise the literal "empty" is kept, and it matches only a
            // module with that exact name.
            if(StaticData.images_offline) {
                needToInstall = getString(R.string.features_name_template, moduleName);
            } else {
                needToInstall = "empty";
            }
            // Both StaticData flags record whether the module is installed now, before any
            // deferred uninstall runs.
            StaticData.module_assest = splitInstallManager.getInstalledModules().contains(needToInstall);
            String needToInstall_fts = getString(R.string.features_fts_name_template);
            StaticData.fulltextModuleAvailable = splitInstallManager.getInstalledModules().contains(needToInstall_fts);


            // Every installed module except the kept one is queued for removal; the full-text
            // module is also kept, but only while PreferencesHelper.isAdsDisabled is true, so with
            // ads enabled it is removed with the rest.
            ArrayList<String> unusedModuleList = new ArrayList<>();
                for (String module_iter : splitInstallManager.getInstalledModules()) {
                    if (!module_iter.equals(needToInstall)) {
                    if (PreferencesHelper.isAdsDisabled(getBaseContext())) {
                        if (!module_iter.equals(needToInstall_fts)) {
                            unusedModuleList.add(module_iter);
                        }
                    } else {
                        unusedModuleList.add(module_iter);
                    }
                }
            }

            if(!unusedModuleList.isEmpty()) {
                splitInstallManager.deferredUninstall(unusedModuleList)
                        .addOnCompleteListener(task -> {
                            if (AppConstants.DEBUG.feature_install)
                                AppConstants.logWithTag("SplitMsg", "deferredUninstall_completed:" + task.isComplete());
                        })
                        .addOnFailureListener((exception) -> {
                            if (AppConstants.DEBUG.feature_install)
                                AppConstants.logWithTag("SplitMsg", "deferredUninstall_error:" + exception.getMessage());
                        });
            }

            // Full-text search is passed to the unzip service only when its module is installed
            // and ads are disabled; the service reports back through statusReceiver.
            boolean withFulltextSearch = StaticData.fulltextModuleAvailable && PreferencesHelper.isAdsDisabled(getBaseContext());
            try {
                Intent intent = new Intent(getBaseContext(), UnzipAndCopyDatabaseService.class);
                intent.setAction("com.sylerel.medical.app.data.unzip.action.ACTION_START_UNZIP");
                intent.putExtra("withFulltextSearch", withFulltextSearch);
                // startService can throw, for example when background service starts are not
                // allowed; the exception is only logged.
                getBaseContext().startService(intent);
            } catch (Exception e){
                AppConstants.logWithTag("SplitMsg", "unable start UnzipAndCopyDatabaseService.startUnzip:", e);
            }
        } else {
            recreate();
        }
    }

    /**
     * Uses the first language in the session update and falls back to StaticData.lang when the
     * update lists none.
     */
    public final SplitInstallStateUpdatedListener stateListener = state -> {
        String moduleName = StaticData.lang;
        if(!state.languages().isEmpty()) moduleName = state.languages().get(0);

        switch (state.status()) {
            case SplitInstallSessionStatus.INSTALLING:
                long totalBytesToDownload = state.totalBytesToDownload();
                long bytesDownloaded = state.bytesDownloaded();
                // Percent from bytes, e.g. 3,000,000 of 12,000,000 bytes gives 25.
                updateProgress((int) ((bytesDownloaded / (double) totalBytesToDownload) * 100), getString(R.string.installing_lang_resources));
                break;
            case SplitInstallSessionStatus.DOWNLOADING:
                // Display progress for in progress download
                totalBytesToDownload = state.totalBytesToDownload();
                bytesDownloaded = state.bytesDownloaded();
                if (totalBytesToDownload > 0) {
                    int progress = (int) ((bytesDownloaded / (double) totalBytesToDownload) * 100);
                    updateProgress(progress, getString(R.string.load_lang_resources));
                }
                break;
            case SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION:
                // Start a confirmation dialog for the user to choose to accept or deny consent.
                try {
                    // Request code 1 sends the user's answer to onActivityResult.
                    splitInstallManager.startConfirmationDialogForResult(state, this, 1);
                } catch (IntentSender.SendIntentException e) {
                    Toast.makeText(this, AppUtilities.getErrorMessage(e), Toast.LENGTH_LONG).show();
                }
                break;
            case SplitInstallSessionStatus.FAILED:
                // Network errors get their own message, and other errors are shown by code;
                // showErrorToast then ends in a dialog whose only button closes the app.
                if (state.errorCode() != SplitInstallErrorCode.NETWORK_ERROR) {
                    showErrorToast(String.format("Error:%s for instaling lang", state.errorCode()));
                } else {
                    showErrorToast("To download resources you need to enable Internet.");
                }
                break;
            case SplitInstallSessionStatus.INSTALLED:
                onLanguageReady(moduleName);
                break;
            case SplitInstallSessionStatus.CANCELED:
                // A cancelled session still proceeds if the current language is already installed.
                if (splitInstallManager.getInstalledLanguages().contains(StaticData.lang)) {
                    //current lang is loaded
                    onLanguageReady(StaticData.lang);
                } else {
                    showErrorToast("To run the program you need to download resources. Reopen the program to download resources.");
                }
                break;
        }
    };

    /**
     * A toast first, then after 4000 ms a dialog with the same text that cannot be cancelled; the
     * dialog is skipped if the activity was destroyed or began finishing during the wait, because
     * a dialog needs a live window.
     */
    public final void showErrorToast(String  text) {
        Toast.makeText(SplashActivity.this, text, Toast.LENGTH_LONG).show();
        new Handler().postDelayed(
                () -> {
                    if (!isDestroyed() && !isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Error")
                                .setMessage(text)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(false)
                                .setNegativeButton(getString(R.string.close_app),
                                        new CloseAppClickListener(SplashActivity.this, 2));
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                },
                4000);
    }

    /**
     * Split-install progress and unzip-service progress both use this, so they share one progress
     * ring and message line.
     */
    public final void updateProgress(int progress, String message) {
        progressView.setVisibility(View.VISIBLE);
        progressView.setProgress(progress);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only cancellation is handled here; after an accepted confirmation, later session updates
        // come to stateListener. If the user declined but the language is already installed,
        // offline images are switched off and saved, so onLanguageReady keeps no asset module.
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {
                if (!splitInstallManager.getInstalledLanguages().contains(StaticData.lang)) {
                    showErrorToast("The user cancelled module installation");
                } else {
                    //native lang was downloaded
                    StaticData.images_offline = false;
                    StaticData.save(getBaseContext());
                    onLanguageReady(StaticData.lang);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onResume() {
        // Session updates reach this listener only while the activity is resumed; updates sent
        // while it is paused are not delivered to it.
        splitInstallManager.registerListener(stateListener);
        super.onResume();
    }

    @Override
    public final void onPause() {
        splitInstallManager.unregisterListener(stateListener);
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // onStop, which unregisters the receiver, runs before onDestroy, so the receiver is no
        // longer registered when the field is cleared.
        statusReceiver = null;

        // Clearing listeners stops a late animation end from calling back into the destroyed
        // activity; only logoSmallArrowAnim is also set to null.
        if (logoSmallArrowAnim != null) {
            logoSmallArrowAnim.setAnimationListener(null);
            logoSmallArrowAnim = null;
        }
        if (logoBigArrowAnim != null) {
            logoBigArrowAnim.setAnimationListener(null);
        }
        if (logoRoundAnim != null) {
            logoRoundAnim.setAnimationListener(null);
        }
        if (logoLeftTextAnim != null) {
            logoLeftTextAnim.setAnimationListener(null);
        }
        if (logoLeftText24Anim != null) {
            logoLeftText24Anim.setAnimationListener(null);
        }
        if (logoHideAnim != null) {
            logoHideAnim.setAnimationListener(null);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sylerel.medical.app.data.unzip.action.STATUS");
        // RECEIVER_NOT_EXPORTED limits the STATUS broadcast to senders inside this app, and
        // pairing it with onStop keeps the receiver active only while the activity is visible.
        ContextCompat.registerReceiver(this, statusReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public final void onStop() {
        unregisterReceiver(statusReceiver);
        super.onStop();
    }

    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing int extra reads as 0, which matches no case, so that broadcast does
            // nothing.
            int statis = intent.getExtras().getInt("process_status");
            int progress = intent.getExtras().getInt("progress");
            String stage = intent.getExtras().getString("step");
            String error = intent.getExtras().getString("message");
            // 1 = processing, 2 = finished, 3 = error
            switch (statis) {
                case 1:
                    updateProgress(progress, stage);
                    break;
                case 2:
                    // The list opens here if the animation has already finished; otherwise it
                    // opens when the last animation stage ends.
                    installDone = true;
                    proceedIfReady();
                    break;
                case 3:
                    // An error leaves installDone unset, so the list never opens. The
                    // non-cancelable dialog leaves only closing the app.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                    builder.setTitle("Error")
                            .setMessage(error)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setNegativeButton(getString(R.string.close_app),
                                    new CloseAppClickListener(SplashActivity.this, 2));
                    builder.create().show();
                    break;
            }
        }
    };
}
