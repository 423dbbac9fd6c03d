/*
 * Launches AppActivity under Robolectric and checks what each entry point the game calls leaves
 * behind: preferences written at launch, intents started, files saved, toasts, dialogs, speech,
 * permission requests, log lines and the in-app update flow. Helpers seed the game's image folder
 * and read back preferences and logs, and the After method empties that folder so images written
 * by one test are not seen by the next. The update tests set the store's state on the shared
 * update manager before launching, and then drive the activity's lifecycle through the kept
 * controller.
 */
package com.sylerel.GroceryShoppingCashRegister;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * The eight bytes every PNG file starts with, so reading them back through the shared URI
     * shows it serves a real image.
     */
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    /**
     * Kept by launch so tests can pause and resume the same activity later.
     */
    private ActivityController<AppActivity> controller;

    private AppActivity launch() {
        // setup runs create, start and resume, so the launch-time work and the first resume have
        // already happened when tests start asserting.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        return controller.get();
    }

    private static void writeGameImage(AppActivity activity, String name) throws Exception {
        File dir = GameLauncher.gameFilesDir(activity);
        dir.mkdirs();
        // A 4 by 4 blank ARGB image is enough, since the tests only check that a PNG is copied or
        // shared, not what it contains.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", new File(dir, name));
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static File savedCopy(String folder) {
        // listFiles gives null when the folder was never created, so a missing save fails here
        // with an exception instead of a count mismatch.
        File[] saved = new File(Environment.getExternalStorageDirectory(), folder).listFiles();
        assertEquals(1, saved.length);
        // The copy's name is the folder name plus eight digits, an underscore, six digits and
        // .png, and the name is used as the failure message.
        assertTrue(saved[0].getName(), saved[0].getName().matches(folder + "\\d{8}_\\d{6}\\.png"));
        return saved[0];
    }

    @After
    public void removeGameFiles() {
        // This is the path gameFilesDir builds for this package; only plain files are deleted,
        // which is all the tests write.
        File[] files = new File("/data/data/com.sylerel.GroceryShoppingCashRegister/files").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    @Test
    public void launchResetsPerLaunchPreferences() {
        // Both flags are set to true first, so the checks below can only pass if launching
        // actually resets them.
        prefs("ismoreopen").edit().putBoolean("isopen", true).commit();
        prefs("isOpenAdmoreapp").edit().putBoolean("isOpenAdmoreapp", true).commit();
        AppActivity activity = launch();
        SharedPreferences cocos = prefs(AppActivity.MY_PREFS_NAME);
        assertEquals("com/sylerel/GroceryShoppingCashRegister", cocos.getString("PackageNameCocos", null));
        assertEquals("APPDELEGATE", cocos.getString("CLASSNAME", null));
        assertEquals(activity.getResources().getBoolean(R.bool.isOpenAd), cocos.getBoolean("openAdShow", false));
        assertFalse(cocos.getBoolean("isOpenAdOpen", true));
        boolean kids = activity.getResources().getBoolean(R.bool.iskids);
        // Outside a kids build the flag is expected to be true whatever the resource says; in a
        // kids build it follows R.bool.isMoreShow.
        assertEquals(!kids || activity.getResources().getBoolean(R.bool.isMoreShow), cocos.getBoolean("isMoreShow", false));
        assertEquals(Build.VERSION.SDK_INT, cocos.getInt("sdkVersion", 0));
        assertFalse(prefs("isInterRewardAdOpen").getBoolean("adOpenBool", true));
        assertFalse(prefs("isOpenAdmoreapp").getBoolean("isOpenAdmoreapp", true));
        // The key is expected to be removed, not just set to false.
        assertFalse(prefs("ismoreopen").contains("isopen"));

        assertTrue(AppActivity.isAppinforeground);
        // The static foreground flag should follow the lifecycle: false after pause, and true
        // again after resume.
        controller.pause();
        assertFalse(AppActivity.isAppinforeground);
        controller.resume();
        assertTrue(AppActivity.isAppinforeground);
    }

    @Test
    public void shareSheetSendsTheGameImageThroughTheFileProvider() throws Exception {
        AppActivity activity = launch();
        writeGameImage(activity, "Image.png");
        AppActivity.Open_Share_Sheet();

        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals("Grocery Shopping Cash Register", send.getStringExtra(Intent.EXTRA_TEXT));
        // A bit test, because the intent may carry other flags besides the read grant.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.sylerel.GroceryShoppingCashRegister.provider", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(PNG_SIGNATURE, in.readNBytes(8));
        }
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Sharing should also leave a named copy under Pictures/Image.
        assertTrue(new File(pictures, "Image/Grocery Shopping Cash Register.png").exists());
    }

    @Test
    public void saveImageCopiesTheGameImageAndSaysSo() throws Exception {
        AppActivity activity = launch();
        writeGameImage(activity, "Image.png");
        AppActivity.SaveImageAndroidJNI(true);
        // The toast and the copy can be posted to the main thread, so they are run here before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        savedCopy("Image");
        assertEquals("Image Saved Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveImageToGalleryUsesThisAppsName() throws Exception {
        AppActivity activity = launch();
        writeGameImage(activity, "GroceryShoppingCashRegister.png");
        // The argument is arbitrary: the expected source file and folder are named after the app
        // whatever the argument is.
        AppActivity.SaveImageToGallery("any");
        shadowOf(Looper.getMainLooper()).idle();
        savedCopy("GroceryShoppingCashRegister");
        assertEquals("Image Saved Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speechSpeaksTheLatestStringAndStops() {
        launch();
        AppActivity.PlayTextToSpeech("Hello");
        assertEquals("Hello", shadowOf(AppActivity.textToSpeech).getLastSpokenText());
        // QUEUE_FLUSH means a new string replaces anything still queued instead of waiting behind
        // it.
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(AppActivity.textToSpeech).getQueueMode());
        AppActivity.StopTextToSpeech();
        assertTrue(shadowOf(AppActivity.textToSpeech).isStopped());
    }

    @Test
    public void requestPermissionAsksForMediaImagesAndRecordsTheAnswer() {
        AppActivity activity = launch();
        AppActivity.RequestPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, request.requestedPermissions);
        // On the test's default SDK level the permission list is expected to hold only the
        // media-images permission.
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, AppActivity.permissions());

        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(AppActivity.isPermissionGiven());
        // A result with another request code (1) must leave the recorded answer alone, so the
        // grant from request 100 still stands.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(AppActivity.isPermissionGiven());
        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(AppActivity.isPermissionGiven());

        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK_INT to S takes the older storage path, where the permission list becomes
        // storge_permissions; the finally block restores the real level so later tests see it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S);
        try {
            // WritePermission and PermissionCheck ask for the write permission alone.
            activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            assertTrue(AppActivity.isPermissionGiven());
            assertArrayEquals(AppActivity.storge_permissions, AppActivity.permissions());
            // The two storage permissions both granted are also expected to count as given.
            activity.onRequestPermissionsResult(100, AppActivity.storge_permissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            assertTrue(AppActivity.isPermissionGiven());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void writePermissionAndPermissionCheckTakeEachBranch() {
        AppActivity activity = launch();
        activity.WritePermission();
        // Asking for write permission also stores isCameraShow in the app's preferences.
        assertTrue(prefs(AppActivity.MY_PREFS_NAME).getBoolean("isCameraShow", false));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        SharedPreferences asked = prefs("allowPermission");
        // The allowPermission preferences record, per permission, that it has been asked for once.
        assertTrue(asked.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false));

        // Never asked: a request, and no dialog.
        asked.edit().clear().commit();
        activity.PermissionCheck();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Checked by identity: a new request object means PermissionCheck asked again.
        assertTrue(request != shadowOf(activity).getLastRequestedPermission());
        assertTrue(asked.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false));

        // Asked before: the settings dialog, whose Grant opens the app's settings page.
        activity.PermissionCheck();
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Need Storage Permission", shadowOf(settings).getTitle());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click can post work to the main thread; idling runs the settings intent and the
        // toast.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open.getAction());
        assertEquals("Go to Permissions to Grant Storage", ShadowToast.getTextOfLatestToast());

        // A rationale to show: the rationale dialog, whose Grant requests again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.PermissionCheck();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rationale != settings);
        request = shadowOf(activity).getLastRequestedPermission();
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking Grant on the rationale is expected to start a new permission request.
        assertTrue(request != shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void rewardedVideoFallsBackFromAdMobToAppLovin() {
        launch();
        AppActivity.ShowRewardedVideo();
        // The expected sequence is no log line on the first call, the first network on the second
        // call, then a fallback to the second network on the third.
        assertTrue(logs("Ads").isEmpty());
        AppActivity.ShowRewardedVideo();
        assertEquals(List.of("AdMob rewarded video shown"), logs("Ads"));
        AppActivity.ShowRewardedVideo();
        assertEquals(List.of("AdMob rewarded video shown", "AppLovin rewarded video shown"), logs("Ads"));
    }

    @Test
    public void interstitialFallsBackFromAdMobToAppLovin() {
        launch();
        AppActivity.showInterstitial();
        // Interstitials should follow the same three-call sequence as rewarded video.
        assertTrue(logs("Ads").isEmpty());
        AppActivity.showInterstitial();
        assertEquals(List.of("AdMob interstitial shown"), logs("Ads"));
        AppActivity.showInterstitial();
        assertEquals(List.of("AdMob interstitial shown", "AppLovin interstitial shown"), logs("Ads"));
    }

    @Test
    public void analyticsLogsScreensAndLevelsByClassName() {
        launch();
        AppActivity.storeScreenName("Shop");
        AppActivity.sendLevelCompleteStatus("Level1");
        // Changing CLASSNAME after launch shows that event names are built from the stored value
        // at call time and not from a value cached at launch.
        prefs(AppActivity.MY_PREFS_NAME).edit().putString("CLASSNAME", "Checkout").commit();
        AppActivity.sendLevelCompleteStatus("Level2");
        // A level name with a space is expected to be rejected, so the fourth log line is a drop
        // notice instead of an event.
        AppActivity.sendLevelCompleteStatus("Level 3");

        List<String> events = logs("FirebaseAnalytics");
        // Four lines: one screen view and three level calls, with the last one dropped.
        assertEquals(4, events.size());
        assertTrue(events.get(0).startsWith("screen_view "));
        assertTrue(events.get(0).contains("screen_name=Shop"));
        assertTrue(events.get(0).contains("screen_class=Shop"));
        // An event is named CLASSNAME_level and carries one parameter, CLASSNAME=level; for
        // example APPDELEGATE and Level1 give APPDELEGATE_Level1 APPDELEGATE=Level1.
        assertEquals("APPDELEGATE_Level1 APPDELEGATE=Level1", events.get(1));
        assertEquals("Checkout_Level2 Checkout=Level2", events.get(2));
        assertTrue(events.get(3).startsWith("Event dropped"));
    }

    private void resumeAgain() {
        // Pausing first makes the resume a real onResume, which is where the update checks run
        // again; idling then runs anything they posted.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AppUpdateManager store() {
        // The factory keeps one manager per application, so state set here before launch is what
        // the activity sees.
        return AppUpdateManagerFactory.create(RuntimeEnvironment.getApplication());
    }

    private static void assertUpdateFlow(Activity activity, int updateType) {
        ShadowActivity.IntentForResult flow = shadowOf(activity).getNextStartedActivityForResult();
        // 530 is the request code the activity is expected to use for every update flow; the
        // updateType extra is 0 for flexible and 1 for immediate.
        assertEquals(530, flow.requestCode);
        assertEquals(updateType, flow.intent.getIntExtra("updateType", -1));
    }

    @Test
    public void noUpdateOfferedStartsNoFlow() {
        AppActivity activity = launch();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void flexibleUpdateDownloadsThenPromptsToInstall() {
        // With both types allowed, the activity is expected to choose flexible (type 0).
        store().offerUpdate(true, true);
        AppActivity activity = launch();
        assertUpdateFlow(activity, 0);
        // Finishing the download calls every registered listener, and the activity's listener is
        // expected to show the install prompt.
        store().finishDownload();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Downloaded!", shadowOf(prompt).getTitle());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Installed: the next resume finds nothing to prompt for.
        ShadowAlertDialog.reset();
        resumeAgain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void immediateUpdateStartsAndRestartsOnResume() {
        // Only immediate is allowed here, so the flow type should be 1.
        store().offerUpdate(false, true);
        AppActivity activity = launch();
        assertUpdateFlow(activity, 1);
        // Starting an immediate flow leaves the update in progress, and each later resume is
        // expected to start the flow again.
        resumeAgain();
        assertUpdateFlow(activity, 1);

        // A second instance that is not the task root has no update manager of its own.
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class);
        // This must be set before setup, because the update manager is created during creation.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup();
        assertNull(shadowOf(second.get()).getNextStartedActivityForResult());
    }

    @Test
    public void cancelledFlowUnregistersUntilTheNextResume() {
        store().offerUpdate(true, false);
        AppActivity activity = launch();
        // Cancelling is expected to unregister the install listener, so the download that finishes
        // next reaches no one and no prompt appears.
        activity.onActivityResult(530, Activity.RESULT_CANCELED, null);
        store().finishDownload();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        resumeAgain();
        // On resume the activity finds the update already downloaded and shows the prompt after
        // all.
        assertEquals("Update Downloaded!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void moreAppsShowsTheListOnceWhenOnline() throws Exception {
        AppActivity activity = launch();
        // callAndIdle is used because showMore works on a thread of its own and then posts the
        // dialog to the UI thread.
        GameLauncher.callAndIdle(AppActivity::showMore);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(list.isShowing());
        // The loading dialog should be closed once the list is up.
        assertFalse(CheckNetConnection.loading.isShowing());
        assertTrue(prefs("ismoreopen").getBoolean("isopen", false));
        assertTrue(prefs("isOpenAdmoreapp").getBoolean("isOpenAdmoreapp", false));

        shadowOf(list).clickOnItem(0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The first item is expected to be this app's own id, opened as a store page.
        assertEquals("market://details?id=com.sylerel.GroceryShoppingCashRegister", store.getDataString());

        list.dismiss();
        // A second call in the same launch is expected to show nothing: the latest dialog is still
        // the one dismissed above.
        GameLauncher.callAndIdle(AppActivity::showMore);
        assertFalse(list.isShowing());
        assertTrue(list == ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void moreAppsWaitsForTheNetwork() throws Exception {
        AppActivity activity = launch();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, checkInternet returns false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        GameLauncher.callAndIdle(AppActivity::showMore);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The opened flag stays unset while offline, so a later call can still show the list.
        assertFalse(prefs("ismoreopen").getBoolean("isopen", false));

        // The original network info is put back, and the next call is expected to show the list.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        GameLauncher.callAndIdle(AppActivity::showMore);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
