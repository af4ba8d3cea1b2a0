/*
 * Drives ProfileActivity under Robolectric with a small step language against a stub server and
 * prints the visible screen. The start test reads the login, verify and steps system properties,
 * and ProfileActivityTest reuses open, run, view, text and dialog. open seeds the server and
 * preferences. run performs each step and then waits until the main looper stays idle. describe
 * lists every shown text view of the screen and of the top dialog.
 */
package com.jalnoria.eber.driver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnoria.eber.driver.models.responsemodels.ProviderDataResponse;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.ParseContent;
import com.jalnoria.eber.driver.utils.PreferenceHelper;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import io.cordova.ubuntudrive.R;
import stubserver.StubServer;

/** The start (README); the tests drive the screen with it too. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Static, so one stub server serves every test in the run, and open refills its driver record
     * each time.
     */
    static StubServer server;
    ActivityController<ProfileActivity> controller;
    ProfileActivity activity;

    @Test
    public void start() throws Exception {
        // Without properties this is a manual login with phone verification off.
        open(System.getProperty("login", "manual"), Boolean.getBoolean("verify"));
        System.out.print(describe());
        for (String step : System.getProperty("steps", "").split(";")) {
            System.out.println("> " + step.trim());
            run(step);
            System.out.print(describe());
        }
    }

    void open(String loginBy, boolean isPhoneVerificationOn) throws Exception {
        if (server == null) {
            server = new StubServer();
            // Must happen before the first request, because ApiClient reads api.url only when it
            // builds its Retrofit instance.
            System.setProperty("api.url", server.url);
        }
        server.driver.putAll(Map.of("provider_id", "d1", "first_name", "Ann", "last_name", "Lee",
                "email", "ann@example.com", "phone", "9876543210", "country_phone_code", "+91",
                "picture", "", "login_by", loginBy));
        server.password = "secret1";
        // Saved as a login, so the token is stored too and the screen starts with a signed-in
        // driver's preferences.
        new ParseContent(RuntimeEnvironment.getApplication()).saveProviderData(
                new Gson().fromJson(server.providerJson(), ProviderDataResponse.class), true);
        new PreferenceHelper(RuntimeEnvironment.getApplication()).putPhoneVerificationOn(isPhoneVerificationOn);
        // The progress dialog lives in a static field and would otherwise survive from the
        // previous test.
        AppUtils.removeCustomProgressDialog();
        // AsyncTasks such as ImageCompressTask then run inline, so a compression finishes within
        // the step that starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        run("open");
    }

    void run(String steps) throws Exception {
        for (String step : steps.split(";")) {
            // The limit of 3 keeps spaces in typed text. "type etProfileBio Late nights" gives
            // words[2] = "Late nights", and "type etProfileFirstName" with no text clears the
            // field.
            String[] words = step.trim().split(" ", 3);
            switch (words[0]) {
                case "tap": view(words[1]).performClick(); break;
                case "type": ((TextView) view(words[1])).setText(words.length > 2 ? words[2] : ""); break;
                // The stub server keeps codes by full number, for example +91 followed by
                // 9000000001.
                case "sms": ((TextView) view("etDialogSecond")).setText(
                        server.codes.get(text("tvProfileCountryCode") + text("etProfileContactNumber"))); break;
                case "permit": permit(words[1]); break;
                case "pick": pick(words[1]); break;
                // Runs the crop screen on the intent that the profile screen started and feeds its
                // result back.
                case "crop": CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class,
                        shadowOf(activity).peekNextStartedActivityForResult().intent).setup().get();
                    answer(shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent()); break;
                // Answers the pending launch, such as the settings page, as cancelled.
                case "return": answer(0, null); break;
                // off sets EXTRA_NO_CONNECTIVITY, which BaseActivity's receiver turns into
                // onNetworkChanged(false).
                case "net": activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                        .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, words[1].equals("off"))); break;
                case "server": if (words[1].equals("stop")) server.stop(); else server.start(); break;
                // Clicks every ImageButton among the toolbar's touchables, which include the
                // navigation arrow set by initToolBar.
                case "back": for (View view : view("toolbar").getTouchables()) {
                        if (view instanceof ImageButton) view.performClick();
                    } break;
                case "recreate": activity = controller.recreate().get(); break;
                case "open": activity = (controller = Robolectric.buildActivity(ProfileActivity.class).setup()).get(); break;
                // Empty steps, from a trailing semicolon or run(""), only settle.
                case "": break;
                default: throw new IllegalArgumentException(step);
            }
            settle();
        }
    }

    void settle() throws InterruptedException {
        // Network replies come from other threads and are posted to the main looper, so one idle
        // pass is not enough. The loop ends only after 15 idle passes in a row, which takes at
        // least about 300 ms with the 20 ms sleeps, and any busy pass resets the count to 0.
        for (int quiet = 0; quiet < 15; quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    View view(String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        // The showing dialog is searched first, so shared ids such as btnDialogRight reach the
        // dialog when one is up and the screen otherwise.
        View view = dialog() == null ? null : dialog().findViewById(id);
        return view != null ? view : activity.findViewById(id);
    }

    String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    Dialog dialog() {
        Dialog showing = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Among the shown dialogs, the last one still showing wins, and the result is null
            // when none is up.
            showing = dialog.isShowing() ? dialog : showing;
        }
        return showing;
    }

    private void permit(String answer) {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        // grant gives both permissions with result 0 (granted), while deny and never give -1. The
        // rationale flag is on only for deny, so never acts like a refusal with "don't ask again".
        int result = answer.equals("grant") ? 0 : -1;
        if (result == 0) {
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        }
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], answer.equals("deny"));
        activity.onRequestPermissionsResult(3, permissions, new int[]{result, result});
    }

    private void pick(String image) throws Exception {
        // A camera launch carries EXTRA_OUTPUT, so the image bytes are written there, while a
        // gallery launch has no such extra.
        Uri photo = shadowOf(activity).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (photo != null) {
            try (OutputStream out = activity.getContentResolver().openOutputStream(photo)) {
                out.write(Files.readAllBytes(Paths.get(image)));
            }
        }
        // Always answered with RESULT_OK (-1) and a file URI to the image.
        answer(-1, new Intent().setData(Uri.parse("file://" + Paths.get(image).toAbsolutePath())));
    }

    private void answer(int resultCode, Intent data) {
        // Takes the next started intent off the queue, so each answer pairs with one launch.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
    }

    /**
     * The picture reads ellipse while the image view shows the ellipse drawable and loaded
     * otherwise. Each toast is reported once and then reset.
     */
    private String describe() {
        StringBuilder out = new StringBuilder("picture: " + (shadowOf(((ImageView) view("ivProfileImage"))
                .getDrawable()).getCreatedFromResId() == R.drawable.ellipse ? "ellipse" : "loaded"));
        describe(activity.getWindow().getDecorView(), out);
        if (dialog() != null) {
            describe(dialog().getWindow().getDecorView(), out.append("\ndialog"));
        }
        if (ShadowToast.getLatestToast() != null) {
            out.append("\ntoast: ").append(ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        return out + (activity.isFinishing() ? "\nleft the screen\n" : "\n");
    }

    private void describe(View view, StringBuilder out) {
        // Children are visited first, depth-first, so the output follows layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            describe(((ViewGroup) view).getChildAt(i), out);
        }
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // Buttons and edit texts are text views too. A view without an id prints a blank name,
            // a disabled view is marked read-only, and a set error is appended.
            out.append("\n  ").append(view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "")
                    .append(": ").append(text.getText()).append(view.isEnabled() ? "" : " (read-only)")
                    .append(text.getError() == null ? "" : " error: " + text.getError());
        }
    }
}
