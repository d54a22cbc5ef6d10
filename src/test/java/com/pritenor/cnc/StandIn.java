package com.pritenor.cnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.view.inputmethod.CompletionInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import server.StandInServer;

/**
 * Shared by the tests: starts the stand-in server once per test run on a free loopback port, points
 * the app at it through cnc.host before any app class loads, and waits for the app's AsyncTasks.
 * When cnc.host is given already (the app's start command, StartApp), that running stand-in serves.
 * The tasks run one at a time, as AsyncTask.execute runs them on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandIn.ShadowPostingWebView.class)
public abstract class StandIn {

    static final StandInServer server;
    /** A week from today, a date that the appointment pickers offer. */
    static final Calendar nextWeek = Calendar.getInstance();
    private static final ExecutorService pool = Executors.newSingleThreadExecutor();
    private static final AtomicInteger running = new AtomicInteger();

    static {
        try {
            server = System.getProperty("cnc.host", "").isEmpty() ? StandInServer.start(0, Paths.get("stubs/server/catalogue.tsv")) : null;
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        if (server != null) System.setProperty("cnc.host", "http://127.0.0.1:" + server.port());
        nextWeek.add(Calendar.DAY_OF_MONTH, 7);
    }

    @Before
    public void runTasksCounted() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            running.incrementAndGet();
            pool.execute(() -> {
                try {
                    command.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        // The singleton keeps the first test's context; each test starts with a fresh one.
        Field instance = SharedPrefManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // FileProvider keeps the first test's external storage folder; each test has its own.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /** Starts the app from SplashScreen, which downloads the lists, and returns the screen it opened. */
    static Intent startApp() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        settle();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Logs in through LoginActivity as a user does and returns the screen it opened, or null. */
    static Intent logIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txtUsername, username);
        type(login, R.id.txtPassword, password);
        return click(login, R.id.btnLogin);
    }

    /** Logs the user in and returns the home screen. */
    static MainActivity home(StandInServer.User user) {
        return open(MainActivity.class, logIn(user.mobile, user.password));
    }

    /** Starts the screen that the intent names, as the system does, and waits for its background work. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Picks the date in the date picker that a click on the field opens. */
    static void pickDate(Activity activity, int id, int year, int month, int day) {
        activity.findViewById(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Answers YES in the confirmation dialog on screen and waits for what it starts. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        settle();
    }

    /** A document on the device, as a file picker hands it back. */
    static Uri document(String name, String content) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(file);
    }

    /** Taps the form's Choose Document button and picks the document in the picker it opens. */
    static void pickDocument(Activity form, Uri document) {
        Intent picker = click(form, R.id.btnChooseDocument);
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
    }

    /** Taps a row's download icon with storage allowed, answers YES to viewing the file, and returns the viewer's intent. */
    static Intent download(Activity screen, View downloadIcon) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        downloadIcon.performClick();
        settle();
        confirm();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The downloaded file that a viewer intent points at, read back from Pritenor/. */
    static String downloaded(Intent view) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "Pritenor/" + view.getData().getLastPathSegment());
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Types the start of a name and picks that name among the suggestions shown, as a user does. */
    static void choose(MultiAutoCompleteTextView field, String start, String name) {
        field.setSelection(field.length());
        field.append(start);
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            settle();
            field.showDropDown();
            ListAdapter suggestions = field.getAdapter();
            for (int i = 0; i < suggestions.getCount(); i++) {
                if (suggestions.getItem(i).equals(name)) {
                    field.onCommitCompletion(new CompletionInfo(0, i, name));
                    return;
                }
            }
        }
        throw new AssertionError(name + " was not suggested");
    }

    /** Robolectric's WebView loads nothing; this one keeps what the screen posts, so the test can send it on. */
    @Implements(WebView.class)
    public static class ShadowPostingWebView extends ShadowWebView {
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    /** Plays the WebView: posts what the screen gave it to the gateway, follows the gateway's form to redirect_url, and hands that page back. */
    static void payInWebView(OnlinePayment payment) throws Exception {
        WebView webview = payment.findViewById(R.id.webview);
        ShadowPostingWebView shadow = Shadow.extract(webview);
        assertTrue(new String(shadow.postedData, StandardCharsets.UTF_8).contains("enc_val="));
        String gateway = post(shadow.postedUrl, new String(shadow.postedData, StandardCharsets.UTF_8));
        Matcher form = Pattern.compile("action=\"([^\"]+)\".*name=\"encResp\" value=\"([^\"]+)\"").matcher(gateway);
        assertTrue(gateway, form.find());
        String page = post(form.group(1), "encResp=" + URLEncoder.encode(form.group(2), "UTF-8"));
        shadowOf(webview).getWebViewClient().onPageFinished(webview, form.group(1));
        ((OnlinePayment.MyJavaScriptInterface) shadowOf(webview).getJavascriptInterface("HTMLOUT")).processHTML(page);
        settle();
    }

    static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(reply);
        }
        return reply.toString(StandardCharsets.UTF_8);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of one view in the list's row at that position. */
    static String cell(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Clicks the view as a user does, waits for what it starts and returns the screen it opened, or null. */
    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the main looper until no AsyncTask is running and nothing is left to do. */
    static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            main.idle();
            if (running.get() == 0 && main.isIdle()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("background work did not finish");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
