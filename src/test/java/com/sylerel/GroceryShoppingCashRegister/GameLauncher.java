/*
 * Drives AppActivity by hand from the command line: start launches it as a test, optionally copies
 * seed images into the game's folder, then makes each named call by reflection and prints what
 * followed it. Each call goes through callAndIdle, which waits for the threads the call started
 * and then runs the UI work they posted; printOutcome compares against the last toast, dialog and
 * speech it printed, so only new results appear. AppActivityTest reuses gameFilesDir and
 * callAndIdle.
 */
package com.sylerel.GroceryShoppingCashRegister;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android does and plays the game's C++ side: each call of -Dcalls
 * ("Name arg;Name;...") is made on AppActivity, then what it led to is printed.
 * -Dfiles=DIR copies DIR's files to where the game writes its images.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    @Test
    public void start() throws Exception {
        // Sends the app's log output to the console, so it appears between the printed calls.
        ShadowLog.stream = System.out;
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Robolectric has no speech engine to report back; a device's would report SUCCESS.
        shadowOf(AppActivity.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        String files = System.getProperty("files");
        if (files != null) {
            File gameFiles = gameFilesDir(activity);
            gameFiles.mkdirs();
            // listFiles gives null if the path is not a directory, which stops the run with an
            // exception.
            for (File file : new File(files).listFiles()) {
                Files.copy(file.toPath(), new File(gameFiles, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // For example, "SaveImageAndroidJNI true;StopTextToSpeech" makes two calls, the first one
        // with the argument "true"; blank entries, such as after a trailing semicolon, are
        // skipped.
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.isBlank()) {
                continue;
            }
            // The limit of 2 keeps any spaces in the argument, so "PlayTextToSpeech Hello there"
            // passes "Hello there".
            String[] nameAndArg = call.trim().split(" ", 2);
            System.out.println("== " + call.trim());
            callAndIdle(() -> invoke(activity, nameAndArg[0], nameAndArg.length > 1 ? nameAndArg[1] : null));
            printOutcome(activity);
        }
    }

    /** Where the game writes its images on a device, and where AppActivity reads them. */
    static File gameFilesDir(AppActivity activity) {
        return new File("/data/data/" + activity.getPackageName() + "/files");
    }

    /** Makes the call, waits for the threads it started, then runs the UI work they posted. */
    static void callAndIdle(Runnable call) throws InterruptedException {
        // Only threads that did not exist before the call are joined, each for at most 5 seconds;
        // a thread that has already ended is not in the second snapshot and is not waited on.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        call.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(5000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void invoke(AppActivity activity, String name, String arg) {
        try {
            for (Method method : AppActivity.class.getMethods()) {
                // The first public method with a matching name and parameter count (0 or 1) is
                // called; among overloads with equal counts, which one comes first is up to
                // getMethods.
                if (method.getName().equals(name) && method.getParameterCount() == (arg == null ? 0 : 1)) {
                    Object target = Modifier.isStatic(method.getModifiers()) ? null : activity;
                    Object result = arg == null ? method.invoke(target)
                            : method.invoke(target, method.getParameterTypes()[0] == boolean.class ? Boolean.parseBoolean(arg) : arg);
                    if (method.getReturnType() != void.class) {
                        System.out.println("returned: " + result);
                    }
                    return;
                }
            }
            System.out.println("no such call: " + name);
        } catch (InvocationTargetException e) {
            // An exception from the app is printed and not rethrown, so the calls after it still
            // run.
            System.out.println("threw: " + e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * These static fields hold the last outcome printed, so an outcome that has not changed since
     * the previous call is not printed again.
     */
    private static Toast shownToast;
    private static AlertDialog shownDialog;
    private static String spoken;

    /** Prints what is new since the last call. */
    private static void printOutcome(AppActivity activity) {
        // getNextStartedActivity removes the intent from the queue, so each started activity is
        // printed once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("started: action=" + started.getAction() + " type=" + started.getType()
                    + " data=" + started.getData() + " extras=" + started.getExtras());
        }
        if (ShadowToast.getLatestToast() != shownToast) {
            shownToast = ShadowToast.getLatestToast();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (ShadowAlertDialog.getLatestAlertDialog() != shownDialog) {
            shownDialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("dialog: " + shadowOf(shownDialog).getTitle() + " / " + shadowOf(shownDialog).getMessage());
        }
        String lastSpoken = shadowOf(AppActivity.textToSpeech).getLastSpokenText();
        // Compared by text, so speaking the same string twice in a row prints it only the first
        // time.
        if (!Objects.equals(lastSpoken, spoken)) {
            spoken = lastSpoken;
            System.out.println("spoken: " + spoken);
        }
    }
}
