/*
 * Robolectric tests of the profile screen that drive it through Start with the same step language.
 * They check views, toasts, preferences and the stub server's stored record. Each test first calls
 * open, which resets the server's driver record and the saved preferences before the screen
 * starts.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.provider.Settings;
import android.widget.TextView;

import com.jalnoria.eber.driver.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;

import io.cordova.ubuntudrive.R;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Enters edit mode, taps the picture and grants both permissions. It then takes the right
     * button of the source dialog, which ImageSourceDialog maps to the gallery, and returns the
     * bundled image.
     */
    private static final String PICK = "tap ivToolbarIcon; tap ivProfileImage; permit grant; tap btnDialogRight; "
            + "pick src/main/res/drawable/ellipse.png";
    private final Start screen = new Start();

    @Test
    public void showsTheStoredProfileReadOnlyWithTheCountrysPhoneLength() throws Exception {
        screen.open("google", false);
        // Twelve digits are typed but only ten remain, matching the country's phone length
        // asserted below.
        screen.run("type etProfileContactNumber 123456789012");
        assertEquals("Ann ann@example.com +91 1234567890", screen.text("etProfileFirstName") + " " + screen.text("etProfileEmail")
                + " " + screen.text("tvProfileCountryCode") + " " + screen.text("etProfileContactNumber"));
        // Outside edit mode the fields are disabled, and the new-password row stays hidden for a
        // google login.
        assertFalse(screen.view("etProfileFirstName").isEnabled() || screen.view("llNewPassword").isShown());
        // Reopened while the server is down, the screen still leaves after two toolbar taps with
        // nothing edited.
        screen.run("server stop; open; server start; tap ivToolbarIcon; tap ivToolbarIcon");
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void savesTheEditsOnlyWithTheCurrentPassword() throws Exception {
        screen.open("manual", false);
        // For a manual login the second toolbar tap asks for the current password, and submitting
        // it empty only shows a toast.
        screen.run("tap ivToolbarIcon; type etProfileFirstName Bob; tap ivToolbarIcon; tap btnDialogRight");
        assertEquals("Enter your password.", ShadowToast.getTextOfLatestToast());
        screen.run("type etDialogFirst x; tap btnDialogRight");
        assertEquals("Wrong current password.", ShadowToast.getTextOfLatestToast());
        assertEquals("Ann", new PreferenceHelper(screen.activity).getFirstName());
        screen.run("tap ivToolbarIcon; type etDialogFirst secret1; tap btnDialogRight");
        assertEquals("Bob", new PreferenceHelper(screen.activity).getFirstName());
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void eachInvalidFieldShowsItsErrorAndSendsNothing() throws Exception {
        screen.open("google", false);
        // Each entry is an id with an optional value, and a missing value clears the field. The
        // list covers an empty first name, an empty last name, a 5-character new password, an
        // empty phone and a 9-digit phone, each on a freshly opened screen.
        for (String field : new String[]{"etProfileFirstName", "etProfileLastName", "etNewPassword 12345",
                "etProfileContactNumber", "etProfileContactNumber 987654321"}) {
            screen.run("open; tap ivToolbarIcon; type " + field + "; tap ivToolbarIcon");
            assertTrue(field, ((TextView) screen.view(field.split(" ")[0])).getError() != null);
            assertFalse(field, screen.activity.isFinishing());
        }
    }

    @Test
    public void aChangedPhoneIsSavedOnlyWithTheTextedCode() throws Exception {
        screen.open("google", true);
        // With verification on, a changed phone asks for the SMS code in etDialogSecond, and x is
        // rejected.
        screen.run("tap ivToolbarIcon; type etProfileContactNumber 9000000001; tap ivToolbarIcon; type etDialogSecond x; tap btnDialogRight");
        assertEquals("Wrong code.", ShadowToast.getTextOfLatestToast());
        // sms fills in the code the stub server stored for +91 followed by 9000000001.
        screen.run("sms; tap btnDialogRight");
        assertEquals("9000000001", Start.server.driver.get("phone"));
    }

    @Test
    public void theChangeButtonTogglesTheNewPassword() throws Exception {
        screen.open("manual", false);
        screen.run("tap ivToolbarIcon; type etNewPassword typo; tap btnChangePassword");
        // The joined text equals Change only when the typed password was discarded and the button
        // label is Change.
        assertEquals("Change", screen.text("etNewPassword") + screen.text("btnChangePassword"));
        screen.run("tap btnChangePassword; type etNewPassword newpass1; tap ivToolbarIcon; type etDialogFirst secret1; tap btnDialogRight");
        assertEquals("newpass1", Start.server.password);
    }

    @Test
    public void aChosenPictureIsCroppedCompressedAndUploaded() throws Exception {
        screen.open("google", false);
        screen.run(PICK + "; crop; tap ivToolbarIcon");
        // The crop step leaves a cropped_ file in the cache, and the uploaded picture must be
        // smaller than it, which shows that compression ran before sending.
        File[] cropped = screen.activity.getCacheDir().listFiles((dir, name) -> name.startsWith("cropped_"));
        String url = new PreferenceHelper(screen.activity).getProfilePicture();
        assertEquals(Start.server.driver.get("picture"), url);
        assertTrue(new URL(url).openStream().readAllBytes().length < cropped[0].length());
    }

    @Test
    public void refusedPermissionsExplainThenLeadToTheSettings() throws Exception {
        screen.open("google", false);
        // A first denial with rationale shows the explanation dialog.
        screen.run("tap ivToolbarIcon; tap ivProfileImage; permit deny");
        assertEquals("The picture needs the camera and storage.", screen.text("tvDialogMessage"));
        // The dialog's right button asks again. never then denies without rationale, after which
        // the right button leads to the settings page, which the return below answers with only
        // the camera granted.
        screen.run("tap btnDialogRight; permit never; tap btnDialogRight");
        shadowOf(screen.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.run("return");
        // With storage still missing, coming back from settings shows no dialog.
        assertNull(screen.dialog());
        // A result with one denial brings the dialog back, and its right button again starts the
        // settings page.
        screen.activity.onRequestPermissionsResult(3, new String[2], new int[]{0, -1});
        screen.run("tap btnDialogRight");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(screen.activity).peekNextStartedActivityForResult().intent.getAction());
        shadowOf(screen.activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.run("return");
        assertEquals("Picture from", screen.text("tvDialogMessage"));
    }

    @Test
    public void aPendingPictureKeepsEditingOnWhenRecreated() throws Exception {
        screen.open("google", false);
        // Recreating the screen while a picked picture is pending keeps the fields editable.
        screen.run(PICK + "; recreate");
        assertTrue(screen.view("etProfileFirstName").isEnabled());
    }

    @Test
    public void theNetworkDialogFollowsConnectivityAndRetriesTheFailedRequest() throws Exception {
        screen.open("google", false);
        // Going offline shows the network dialog and its left button closes it. Going offline and
        // then back online also leaves no dialog.
        screen.run("net off; tap btnDialogLeft");
        assertNull(screen.dialog());
        screen.run("net off; net on");
        assertNull(screen.dialog());
        screen.run("tap ivToolbarIcon; type etProfileBio Nights; server stop");
        // These steps are issued without settling, so the save is sent while the server is down
        // and fails around the pause. The retry below resends that recorded failure after the
        // restart.
        screen.view("ivToolbarIcon").performClick();
        screen.controller.pause();
        screen.run("server start");
        screen.controller.resume();
        screen.run("net off");
        // Clicked without settling, so the progress dialog shown by the retry can be checked
        // before the reply arrives.
        screen.view("btnDialogRight").performClick();
        assertTrue(screen.dialog() instanceof ProgressDialog);
        screen.run("");
        assertFalse(screen.dialog() instanceof ProgressDialog);
        assertEquals("Nights", Start.server.driver.get("bio"));
    }

    @Test
    public void backSlidesTheScreenOut() throws Exception {
        screen.open("google", false);
        screen.run("back");
        // The back arrow set by initToolBar leaves with the slide_out_right exit animation.
        assertEquals(R.anim.slide_out_right, shadowOf(screen.activity).getPendingTransitionExitAnimationResourceId());
    }
}
