/*
 * Hosts the Cocos2d-x game and gives it static entry points for device features. These entry
 * points export a PNG from the app's files directory to public storage, the media store or a share
 * sheet; speak text; show ads from the AdMob manager with the AppLovin manager as fallback; log
 * Firebase events; and open a more-apps dialog. onCreate, run fully only by the task-root
 * instance, sets the static me that every static entry point uses. It also resets session keys in
 * SharedPreferences, builds the ad managers and the TTS engine, and starts the Play in-app update
 * check, which onResume continues. Storage permission state lives in the static
 * isPermissionGranted, written by the permission request paths and read back through
 * isPermissionGiven.
 */
package com.sylerel.GroceryShoppingCashRegister;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.multidex.MultiDex;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    /**
     * Copies of resource flags read once in onCreate; the shown code only assigns them.
     */
    private static int isFamilyTag;
    private static int isAgeOfConsent;
    private static String ageTag;
    private static boolean iskids;
    private static boolean isRewardedAds;
    private static boolean BannerPosition;
    private static int AppOrientation;
    /**
     * Created in onCreate by the task-root instance and null before that, so the ad and more-apps
     * entry points need onCreate to have run.
     */
    public static GoogleAdmobManager googleAdmobManager;
    public static AppLovinAdsManager appLovinAdsManager;
    public static AppOpenManager appOpenManager;
    public static MoreAppsDialogBox moreAppsDialogBox;
    /**
     * True from onStart or onResume and false from onPause.
     */
    public static boolean isAppinforeground = false;
    /**
     * Assigned only in WritePermission, so PermissionCheck, which reads it, needs WritePermission
     * to have run first.
     */
    private SharedPreferences permissionStatus;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Set when the user is sent to the settings page from PermissionCheck.
     */
    private boolean sentToSettings = false;
    /**
     * Replaced on each task-root onCreate and used by PlayTextToSpeech and StopTextToSpeech.
     */
    public static TextToSpeech textToSpeech;
    static TextToSpeech tts;
    /**
     * Same file as the literal "Cocos2dxPrefsFile" used elsewhere in this class.
     */
    public static final String MY_PREFS_NAME = "Cocos2dxPrefsFile";
    public static SharedPreferences sharedPrefs;
    public static SharedPreferences.Editor prefsEditor;
    public static FirebaseAnalytics firebaseAnalytics;
    private static boolean isTestMode = false;
    /**
     * Static and false at start; only the permission paths set it, and isPermissionGiven reads it.
     */
    private static boolean isPermissionGranted = false;
    /**
     * Passed to both update flows and matched in onActivityResult to spot a cancelled or failed
     * update.
     */
    private static final int REQ_CODE_VERSION_UPDATE = 530;
    private AppUpdateManager appUpdateManager;
    /**
     * Set in onCreate and used to build the /data/data/<package>/files paths that the image
     * methods read.
     */
    public static String AppPackageName;
    private InstallStateUpdatedListener installStateUpdatedListener;
    private boolean isAdaptiveBanner;
    public static String NotificationTitle;
    PendingIntent pendingIntent;
    private static final int SAVE_IMAGE_REQUEST_CODE = 100;

    /**
     * Set only by the task-root instance; a later non-root instance leaves it pointing at the
     * first one.
     */
    static AppActivity me;

    /**
     * Reads files/Image.png, writes one copy to Pictures/Image/<app name>.png and one to the cache
     * directory, then shares the cache copy through FileProvider. If the source is absent or
     * undecodable, bitmap is null. The first compress then throws inside its own catch, and the
     * second throws inside the outer try, so no share sheet opens.
     */
    public static void Open_Share_Sheet() {
        String appname = me.getResources().getString(R.string.app_name);
        // The path is built by hand from the package name, not from getFilesDir.
        String filePath = "/data/data/" + AppPackageName + "/files/Image.png";
        System.out.println("Path to check --" + filePath);
        File mediaFile = new File(filePath);
        Bitmap bitmap = BitmapFactory.decodeFile(mediaFile.getAbsolutePath());
        String imagecard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File dir = new File(imagecard + "/Image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name keeps the app name's spaces and has no timestamp, so each call overwrites the
        // previous public copy.
        File file = new File(dir, appname + ".png");
        System.out.println("Path to check dir --" + dir);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String imgpath = file.getPath();
        System.out.println("imagepath --" + imgpath);

        try {
            // This cache copy is the one shared; getUriForFile throws IllegalArgumentException
            // unless the file lies under a root configured for the provider authority.
            File cachePath = new File(Cocos2dxActivity.getContext().getCacheDir(), appname + ".png");
            try (FileOutputStream fileOutputStream = new FileOutputStream(cachePath)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
            }

            // Applies to the public copy only; the receiving app reads the cache copy through the
            // URI grant added below.
            file.setReadable(true, false);

            Uri bmpUri = FileProvider.getUriForFile(me, "com.sylerel.GroceryShoppingCashRegister.provider", cachePath);

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            // NEW_TASK lets the intent start from any context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_TEXT, me.getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            intent.setType("image/png");
            // Without this grant, the receiving app cannot open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            me.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AppActivity", "error is" + e);
        }
    }

    /**
     * QUEUE_FLUSH drops queued and current speech, so each call cuts off the previous sentence.
     */
    public static void PlayTextToSpeech(String str) {
        Log.d("PlayTextToSpeech", "" + str);
        Log.i("TTS", "button clicked: " + str);
        int speechStatus = textToSpeech.speak(str, TextToSpeech.QUEUE_FLUSH, null);

        // A failure is only logged; the caller gets no result back.
        if (speechStatus == TextToSpeech.ERROR) {
            Log.e("TTS", "Error in converting Text to Speech!");
        }
    }

    /**
     * Before Android 6.0, permissions are granted at install, so the flag is set directly. From
     * 6.0 on, the request goes through me.
     */
    public static void RequestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d("BabyTablet", "Permission requested");
            me.getPermissionToSaveImage();

        } else {
            isPermissionGranted = true;
        }
    }

    /**
     * Copies files/Image.png to Image/ under the external storage root. The copy is named Image +
     * yyyyMMdd_HHmmss + .png, so two saves in the same second target the same file. The image is
     * then also inserted into the media store, and the toast shows only once that insert succeeds.
     */
    public static void SaveImageAndroidJNI(boolean isOpaque) {

        try {
            Log.v("main", "made it to method writeElement");
            String appname = "Image";
            String filePath = "/data/data/" + AppPackageName + "/files/" + appname + ".png";
            System.out.println("Path to check --" + filePath);
            File mediaFile = new File(filePath);
            // decodeFile returns null when the file is absent or cannot be decoded; the compress
            // below then throws and is only printed.
            Bitmap bitmap = BitmapFactory.decodeFile(mediaFile.getAbsolutePath());
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(sdCard.getAbsolutePath() + "/" + appname + "/");
            dir.mkdirs();
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String fileName = appname + timeStamp + ".png";
            File file = new File(dir, fileName);

            System.out.println("Path to check dir --" + dir);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // insertImage writes a second, separate copy through the media store, with title and
            // description both set to appname.
            if (MediaStore.Images.Media.insertImage(me.getContentResolver(), bitmap, appname, appname) == null) {
                return;
            }
            // The toast is built on the UI thread because this method runs on the caller's thread.
            me.runOnUiThread(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(me, "Image Saved Successfully", Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Same flow as SaveImageAndroidJNI, but the source file, folder, file name and gallery title
     * are this app's name without spaces (GroceryShoppingCashRegister).
     */
    public static void SaveImageToGallery(String img_name) {
        try {
            Log.v("main", "made it to method writeElement");
            // Both the source file read and the names written depend on this string, so a change
            // to app_name changes which file is read.
            String appname = me.getResources().getString(R.string.app_name).replace(" ", "");
            String filePath = "/data/data/" + AppPackageName + "/files/" + appname + ".png";
            System.out.println("Path to check --" + filePath);
            File mediaFile = new File(filePath);
            Bitmap bitmap = BitmapFactory.decodeFile(mediaFile.getAbsolutePath());
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(sdCard.getAbsolutePath() + "/" + appname + "/");
            dir.mkdirs();
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String fileName = appname + timeStamp + ".png";
            File file = new File(dir, fileName);

            System.out.println("Path to check dir --" + dir);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (MediaStore.Images.Media.insertImage(me.getContentResolver(), bitmap, appname, appname) == null) {
                return;
            }
            me.runOnUiThread(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(me, "Image Saved Successfully", Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Tries AdMob first. If AdMob has nothing loaded, the call requests an AdMob load for next
     * time and falls back to AppLovin, which either shows or starts its own load. When neither is
     * ready, the call shows nothing and only starts loads.
     */
    public static void ShowRewardedVideo() {

        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (googleAdmobManager.isRewardedVideoAdLoaded()) {     //Admob
                    googleAdmobManager.ShowRewardedVideo(me);
                } else {
                    googleAdmobManager.cacheRewardedVideoAd(me);
                    if (appLovinAdsManager.isApplovinRewardVideoReady()) {      //Applovin
                        appLovinAdsManager.displayApplovinRewardVideo();
                    } else {
                        appLovinAdsManager.CacheApplovinRewardVideo();
                    }
                }
            }
        });
    }

    /**
     * stop ends the current utterance and clears the queue; the engine stays usable for later
     * speak calls.
     */
    public static void StopTextToSpeech() {
        Log.d("PlayTextToSpeech", ": Stop");
        Log.i("TTS", "button clicked: Stop");
        textToSpeech.stop();
    }

    /**
     * Asks Play for update info asynchronously. A flexible update is preferred over an immediate
     * one, and only the flexible path registers the listener, because only it downloads in the
     * background. With no update available, or on a failed query (which has no listener), nothing
     * happens.
     */
    private void checkForAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(Cocos2dxActivity.getContext());

        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Built before the query returns, so it exists both for registration and for
        // unregisterInstallStateUpdListener.
        installStateUpdatedListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState installState) {
                // DOWNLOADED means the flexible download is done and only the install step
                // remains.
                if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdateAndUnregister();
                }
            }
        };

        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {

                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    appUpdateManager.registerListener(installStateUpdatedListener);
                    startAppUpdateFlexible(appUpdateInfo);
                } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    startAppUpdateImmediate(appUpdateInfo);
                }
            }
        });
    }

    /**
     * Called on every resume. It picks up a download that finished while the listener was
     * unregistered or the app was in the background. It also reopens an immediate update that was
     * left in progress. It relies on appUpdateManager from checkForAppUpdate, which only the
     * task-root instance reaches, so another instance skips it.
     */
    private void checkNewAppVersionState() {
        if (appUpdateManager == null) {
            return;
        }
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {
                    // Picks up a flexible download that finished while no listener was registered.
                    if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                        popupSnackbarForCompleteUpdateAndUnregister();
                    }

                    // Restarts the full-screen flow for an immediate update the user left mid-way.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                        startAppUpdateImmediate(appUpdateInfo);
                    }
                });
    }

    /**
     * Returns the last stored value without asking the system again, so it reflects only what the
     * permission paths last recorded.
     */
    public static boolean isPermissionGiven() {
        Log.d("BabyTablet", "value of permission" + isPermissionGranted);
        return isPermissionGranted;
    }

    /**
     * Requested below Android 13 (API 33).
     */
    public static String[] storge_permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Requested on Android 13 and later, in place of the two storage permissions.
     */
    public static String[] storge_permissions_33 = {
            Manifest.permission.READ_MEDIA_IMAGES
    };

    /**
     * Picks the array by SDK level; for example, SDK 33 returns the one-element READ_MEDIA_IMAGES
     * array, and SDK 30 returns the two-element array.
     */
    public static String[] permissions() {
        String[] p;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            p = storge_permissions_33;
        } else {
            p = storge_permissions;
        }
        return p;
    }

    /**
     * Shows an AlertDialog; Yes calls completeUpdate, which installs the downloaded update and
     * restarts the app, and No just closes it. The listener is unregistered right after show,
     * whatever the choice, so a later prompt only comes from checkNewAppVersionState on resume.
     */
    private void popupSnackbarForCompleteUpdateAndUnregister() {

        new AlertDialog.Builder(Cocos2dxActivity.getContext())
                .setTitle("Update Downloaded!")
                .setMessage("Update Game Now?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        appUpdateManager.completeUpdate();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

        unregisterInstallStateUpdListener();
    }

    /**
     * Event name is CLASSNAME + "_" + screen_name; for example, the default APPDELEGATE and
     * "Level1" give event APPDELEGATE_Level1, with bundle key APPDELEGATE mapped to "Level1".
     * CLASSNAME is reset to APPDELEGATE in each task-root onCreate.
     */
    public static void sendLevelCompleteStatus(String screen_name) {
        SharedPreferences prefs = Cocos2dxActivity.getContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        String className = prefs.getString("CLASSNAME", "APPDELEGATE");
        Log.d("Dev Screen Status: ", className + "_" + screen_name);
        Bundle bundle = new Bundle();
        bundle.putString(className, screen_name);
        firebaseAnalytics.logEvent(className + "_" + screen_name, bundle);
    }

    /**
     * Same order as ShowRewardedVideo: AdMob if loaded, else start an AdMob load and show or load
     * the AppLovin interstitial.
     */
    public static void showInterstitial() {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (googleAdmobManager.isInterstitialLoaded()) {        //Admob
                    googleAdmobManager.showInterstitial(me);
                } else {
                    googleAdmobManager.CacheAdMobInterstitial(me);
                    if (appLovinAdsManager.isApplovinInterstitialLoaded()) {       // applovin
                        appLovinAdsManager.showApplovinInterstitial();
                    } else {
                        appLovinAdsManager.cacheApplovinInterstitial();
                    }
                }
            }
        });
    }

    /**
     * Gated by isopen in the "ismoreopen" file, which onCreate clears. The first call finds no
     * dialog and goes to the thread branch. When online, that branch shows the dialog and sets
     * isopen, so later calls return at once. Offline, isopen stays false, and a later call tries
     * again. Every exception is caught and only printed.
     */
    public static void showMore() {
        Log.d("moregames", "moregames showmore");

        try {
            SharedPreferences sharedPrefs = me.getSharedPreferences("ismoreopen", Context.MODE_PRIVATE);
            Log.d("ChkInternet", "run: " + sharedPrefs.getBoolean("isopen", false));
            if (!sharedPrefs.getBoolean("isopen", false)) {
                Log.d("packagename", "moreappcheck condition");
                try {
                    // An existing dialog that is not showing is shown again on the UI thread. A
                    // null or already showing dialog goes to the network branch.
                    if (moreAppsDialogBox.dialog != null && !moreAppsDialogBox.dialog.isShowing()) {
                        // Despite its name, this local is a SharedPreferences of the separate
                        // "isOpenAdmoreapp" file, which onCreate resets to false.
                        SharedPreferences prefsEditor = Cocos2dxActivity.getContext().getSharedPreferences("isOpenAdmoreapp", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefsEditor.edit();
                        editor.putBoolean("isOpenAdmoreapp", true);
                        editor.apply();
                        me.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (moreAppsDialogBox.dialog != null) {
                                    moreAppsDialogBox.dialog.dismiss();
                                    moreAppsDialogBox.dialog.show();
                                }
                            }
                        });
                    } else {

                        // The internet check and showMoreAppDialog both run on this new thread,
                        // not the UI thread.
                        new Thread(new Runnable() {
                            public void run() {
                                if (CheckNetConnection.checkInternet(Cocos2dxActivity.getContext())) {
                                    SharedPreferences prefsEditor = Cocos2dxActivity.getContext().getSharedPreferences("isOpenAdmoreapp", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefsEditor.edit();
                                    editor.putBoolean("isOpenAdmoreapp", true);
                                    editor.apply();
                                    moreAppsDialogBox.showMoreAppDialog(me);
                                    // Set only after a successful show, so an offline attempt
                                    // leaves the gate open for the next call.
                                    SharedPreferences.Editor prefsEditor1 = me.getSharedPreferences("ismoreopen", Context.MODE_PRIVATE).edit();
                                    prefsEditor1.putBoolean("isopen", true);
                                    prefsEditor1.apply();
                                } else {
                                    // Offline, any dialog and the CheckNetConnection loading view
                                    // are dismissed, but only when a dialog object exists.
                                    if (moreAppsDialogBox.dialog != null) {
                                        moreAppsDialogBox.dialog.dismiss();
                                        CheckNetConnection.loading.dismiss();
                                    }
                                }
                            }
                        }).start();

                    }
                } catch (Exception e) {
                    Log.d("packagename", "MoreApps Exception" + e);
                    e.printStackTrace();

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * If the flow cannot start, no download will follow, so the listener registered by
     * checkForAppUpdate is removed.
     */
    private void startAppUpdateFlexible(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, REQ_CODE_VERSION_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            unregisterInstallStateUpdListener();
        }
    }


    /**
     * No listener is registered for immediate updates, so a failure is only printed.
     */
    private void startAppUpdateImmediate(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, REQ_CODE_VERSION_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a SCREEN_VIEW event with the same string as both screen name and screen class.
     */
    public static void storeScreenName(String screen_name) {
        Log.d("Dev screen Name: ", "" + screen_name);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screen_name);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screen_name);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * The null checks cover instances that never ran checkForAppUpdate, such as a non-root
     * instance, and calls made before the listener was built.
     */
    private void unregisterInstallStateUpdListener() {
        if (appUpdateManager != null && installStateUpdatedListener != null) {
            appUpdateManager.unregisterListener(installStateUpdatedListener);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before classes from secondary dex files load; onCreate
        // repeats the call.
        MultiDex.install(this);
    }

    /**
     * Works in two passes. The first pass sends one request for the whole array as soon as any
     * entry is not granted; the break keeps it to a single dialog. The second pass sets the flag
     * if any single entry is already granted and never clears it. The request is asynchronous, so
     * the second pass sees the state before the user answers, and the answer arrives in
     * onRequestPermissionsResult. For example, below API 33 with WRITE denied and READ granted,
     * both are requested and the flag becomes true at once.
     */
    public void getPermissionToSaveImage() {
        Log.d("BabyTablet", "Permission to save image");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            for (String permission33 : storge_permissions_33) {
                if (ContextCompat.checkSelfPermission(this, permission33) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, storge_permissions_33, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                    break;
                }
            }
        } else {
            for (String permission : storge_permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, storge_permissions, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                    break;
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            for (String permission33 : storge_permissions_33) {
                if (ContextCompat.checkSelfPermission(this, permission33) == PackageManager.PERMISSION_GRANTED) {
                    Log.d("BabyTablet", "Permission Granted Enjoy");
                    isPermissionGranted = true;
                    break;
                }
            }
        } else {
            for (String permission : storge_permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                    Log.d("BabyTablet", "Permission Granted Enjoy");
                    isPermissionGranted = true;
                    break;
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result for the update request, such as the user cancelling, drops the
        // listener, so nothing waits for a download that was never started.
        if (requestCode == REQ_CODE_VERSION_UPDATE && resultCode != RESULT_OK) {
            Log.d("UPDATE TAG FAILED", "Update flow failed! Result code: " + resultCode);
            unregisterInstallStateUpdListener();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);
        // A non-root instance stops here, after super.onCreate. me, the managers and the TTS
        // engine keep pointing at the task-root instance, and appUpdateManager stays null for this
        // one.
        if (!isTaskRoot()) {
            return;
        }
        me = this;
        MultiDex.install(this);
        // Build-time switches from resources, read once per task-root launch.
        isTestMode = Cocos2dxActivity.getContext().getResources().getBoolean(R.bool.isTestMode);
        isFamilyTag = Cocos2dxActivity.getContext().getResources().getInteger(R.integer.isFamilyTag);
        isAgeOfConsent = Cocos2dxActivity.getContext().getResources().getInteger(R.integer.isAgeOfConsent);
        ageTag = Cocos2dxActivity.getContext().getResources().getString(R.string.ageTag);
        iskids = Cocos2dxActivity.getContext().getResources().getBoolean(R.bool.iskids);
        isRewardedAds = Cocos2dxActivity.getContext().getResources().getBoolean(R.bool.isRewardedAds);
        BannerPosition = Cocos2dxActivity.getContext().getResources().getBoolean(R.bool.bannerPosTop);
        AppOrientation = Cocos2dxActivity.getContext().getResources().getInteger(R.integer.AppOrientation);
        isAdaptiveBanner = Cocos2dxActivity.getContext().getResources().getBoolean(R.bool.isAdaptiveBanner);

        AppPackageName = me.getApplicationContext().getPackageName();
        Log.d("AppPackageName", "===" + AppPackageName);
        // Stores the package in slash form. For example,
        // com.sylerel.GroceryShoppingCashRegister becomes
        // com/sylerel/GroceryShoppingCashRegister.
        String packagename = AppPackageName.replace(".", "/");
        SharedPreferences pref = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("PackageNameCocos", packagename);
        editor.apply();

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // openAdShow takes its value from R.bool.isOpenAd, and isOpenAdOpen starts false for each
        // launch.
        SharedPreferences.Editor prefsEditor = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
        prefsEditor.putBoolean("openAdShow", getResources().getBoolean(R.bool.isOpenAd));
        prefsEditor.putBoolean("isOpenAdOpen", false);
        prefsEditor.apply();

        // The writes from here to the CLASSNAME reset return per-session flags to their starting
        // state, so values from a previous run are not carried over.
        SharedPreferences.Editor prefsEditor_1 = getSharedPreferences("isInterRewardAdOpen", Context.MODE_PRIVATE).edit();
        prefsEditor_1.remove("adOpenBool");
        prefsEditor_1.putBoolean("adOpenBool", false);
        prefsEditor_1.apply();

        SharedPreferences.Editor prefsEditor_2 = getSharedPreferences("isOpenAdmoreapp", Context.MODE_PRIVATE).edit();
        prefsEditor_2.remove("isOpenAdmoreapp");
        prefsEditor_2.putBoolean("isOpenAdmoreapp", false);
        prefsEditor_2.apply();

        SharedPreferences.Editor prefsEditor_3 = me.getSharedPreferences("ismoreopen", MODE_PRIVATE).edit();
        prefsEditor_3.remove("isopen");
        prefsEditor_3.apply();

        SharedPreferences.Editor prefsEditor4 = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
        prefsEditor4.remove("AllowApplovin");
        prefsEditor4.apply();

        SharedPreferences.Editor prefsEditor5 = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
        prefsEditor5.remove("scaleRate");
        prefsEditor5.apply();

        SharedPreferences.Editor prefsEditor6 = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
        prefsEditor6.remove("viewScale");
        prefsEditor6.apply();

        SharedPreferences.Editor prefsEditor7 = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
        prefsEditor7.remove("isMoreShow");
        prefsEditor7.apply();

        SharedPreferences.Editor prefsEditor9 = me.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
        prefsEditor9.remove("CLASSNAME");
        prefsEditor9.putString("CLASSNAME", "APPDELEGATE");
        prefsEditor9.apply();

        // prefsEditor7 was already applied once for the removal; reusing it here writes the new
        // isMoreShow value with a second apply. Kids builds take it from R.bool.isMoreShow, and
        // other builds always get true.
        if(iskids) {
            prefsEditor7.putBoolean("isMoreShow", getResources().getBoolean(R.bool.isMoreShow));
            prefsEditor7.apply();
        } else {
            prefsEditor7.putBoolean("isMoreShow", true);
            prefsEditor7.apply();
        }

        SharedPreferences.Editor prefsEditor8 = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
        // Stored so code reading these preferences can branch on the Android API level.
        prefsEditor8.putInt("sdkVersion", android.os.Build.VERSION.SDK_INT);
        prefsEditor8.apply();

        /***** Google Admob Implementation *****/
        googleAdmobManager = new GoogleAdmobManager(me);
        /**************************************/

        /***** OPen Ad Implementation *****/

        appOpenManager = new AppOpenManager(me);

        /***** Applovin Implementation *****/

        appLovinAdsManager = new AppLovinAdsManager(me);

        // Its dialog starts out null here, which sends the first showMore call down the network
        // branch.
        moreAppsDialogBox = new MoreAppsDialogBox();

        /**************************************/

        getSharedPreferences("ismoreopen", Context.MODE_PRIVATE);

        // Initialisation is asynchronous. Until onInit reports SUCCESS, speak returns ERROR. A
        // missing US English voice is only logged, and the engine keeps its own language. An engine
        // left by an earlier instance is shut down first, so its service binding is released.
        if (textToSpeech != null) {
            // setLanguage runs only after a successful init and returns a code instead of
            // throwing.
            textToSpeech.shutdown();
        }
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = textToSpeech.setLanguage(Locale.US);

                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("TTS", "The Language is not supported!");
                    } else {
                        Log.i("TTS", "Language Supported.");
                    }
                    Log.i("TTS", "Initialization success.");
                }
            }
        });

        // Runs last, after me and appUpdateManager's users are set up; checkNewAppVersionState
        // relies on the manager it creates.
        checkForAppUpdate();


    }

    @Override
    public void onDestroy() {
        // The listener is an inner class holding this activity, so it is removed before the
        // activity is destroyed.
        unregisterInstallStateUpdListener();

        Log.d("DestroyClick", "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        isAppinforeground = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only EXTERNAL_STORAGE_PERMISSION_CONSTANT updates the flag. Every permission in the
        // request must come back granted: the single write permission of WritePermission or
        // PermissionCheck, or each of storge_permissions or storge_permissions_33.
        if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33 and later, exactly one granted result is needed, matching the
                // one-element storge_permissions_33 request.
                isPermissionGranted = grantResults.length == 1 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED;
                Log.d("BabyTablet", "value of permission New android " + isPermissionGranted);
            } else {
                // Below API 33, the result has one or two entries, and every entry must be
                // granted; for example, [GRANTED, DENIED] gives false, while a one-entry [GRANTED]
                // from a write-only request gives true.
                isPermissionGranted = grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        (grantResults.length == 1 || grantResults[1] == PackageManager.PERMISSION_GRANTED);
                Log.d("BabyTablet", "value of permission Old android " + isPermissionGranted);
            }
        }
    }

    @Override
    public void onResume() {
        isAppinforeground = true;
        super.onResume();
        // Called after super.onResume so the update check sees the activity in its resumed state.
        checkNewAppVersionState();
    }

    @Override
    public void onStart() {
        isAppinforeground = true;
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Acts only while WRITE_EXTERNAL_STORAGE is not granted, choosing among three branches. If the
     * system wants a rationale, the user sees a dialog before the request. If permissionStatus has
     * no record of an earlier ask, the request goes out directly. Otherwise a dialog leads to the
     * settings page. Every branch then records the permission as asked in permissionStatus.
     */
    public void PermissionCheck() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(AppActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else if (!permissionStatus.getBoolean(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, false)) {
                ActivityCompat.requestPermissions(AppActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
            } else {
                // Asked before: send the user to the app's settings page
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        sentToSettings = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        // onActivityResult reacts only to REQ_CODE_VERSION_UPDATE, so returning
                        // from settings does not refresh isPermissionGranted.
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                        Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }

            // Written as soon as any branch runs, before the user has answered, so the next call
            // takes the settings branch unless a rationale is due.
            SharedPreferences.Editor editor = permissionStatus.edit();
            editor.putBoolean(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            editor.apply();

        }
    }

    /**
     * Request code for every storage request except the pre-6.0 path of WritePermission; it is the
     * only code onRequestPermissionsResult acts on.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    /**
     * Used only in the pre-Android 6.0 path of WritePermission.
     */
    private static String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE };
    /**
     * Results for this request code are ignored by onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Loads permissionStatus, which PermissionCheck needs, and resets isCameraShow. On Android 6.0
     * and later, it requests write access if needed, records the ask and sets isCameraShow true.
     * Below 6.0, it sets isCameraShow false. The request is asynchronous, so the final check only
     * logs the state before the user answers.
     */
    public void WritePermission() {
        permissionStatus = this.getSharedPreferences("allowPermission", Context.MODE_PRIVATE);
        permissionStatus.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        SharedPreferences sharedPrefs = this.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // The removal is applied first; the later put on the same editor then writes the new value
        // with a synchronous commit.
        editor.remove("isCameraShow");
        editor.apply();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(me, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Uses EXTERNAL_STORAGE_PERMISSION_CONSTANT, so the answer updates
                // isPermissionGranted through onRequestPermissionsResult.
                ActivityCompat.requestPermissions(me, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                SharedPreferences.Editor editor_req1 = permissionStatus.edit();
                editor_req1.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                editor_req1.apply();
            }
            int currentApiVersion = android.os.Build.VERSION.SDK_INT;
            Log.d("ANDROID API LEVEL", "value: IN " + currentApiVersion);
            editor.putBoolean("isCameraShow", true);
            editor.commit();
        }
        else {
            editor.putBoolean("isCameraShow", false);
            editor.commit();
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if (ContextCompat.checkSelfPermission(me, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                // Uses REQUEST_EXTERNAL_STORAGE, so this answer never updates isPermissionGranted.
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
            }
            Log.d("ANDROID API LEVEL", "value: OUT " + currentapiVersion);
        }
        if (ContextCompat.checkSelfPermission(me, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
        } else {
            Log.d("PerWrite ", "Write Per not granted");
        }
    }

}
