/*
 * Drives RegistrationActivity under Robolectric through sign-up. Helpers open the screen, fill the
 * four fields and press register, then read the snackbar text or find the disclosure dialog. Each
 * test asserts on views, toasts, saved preferences and the backend's recorded calls. The flow
 * under test runs from the form to the OTP step, when the server asks for one, and then to the
 * disclosure dialog. Yes on that dialog stores the vehicle number only when the permissions end up
 * granted. Timed behaviour (the launcher delay, the OTP resend delay and the logo-tap key dialog)
 * is checked by advancing the clock with idleFor and polling with idleUntil.
 */
package com.obnovo.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obnovo.AppTestBase;
import com.obnovo.R;
import com.obnovo.utils.CommonSharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J1 to J5: the start, registration, its OTP, the disclosure and the hidden key. */
public class RegistrationTest extends AppTestBase {

    /**
     * setup() runs create, start, postCreate, resume and visible, so the views exist and clicks
     * reach their listeners.
     */
    private RegistrationActivity open() {
        return Robolectric.buildActivity(RegistrationActivity.class).setup().get();
    }

    /**
     * Fields are set as name, vehicle, mobile and client code, then register is clicked, so each
     * call makes exactly one registration attempt.
     */
    private void fill(RegistrationActivity a, String name, String vehicle, String mobile, String client) {
        ((EditText) a.findViewById(R.id.ed_username)).setText(name);
        ((EditText) a.findViewById(R.id.ed_vechileno)).setText(vehicle);
        ((EditText) a.findViewById(R.id.et_mobile_number)).setText(mobile);
        ((EditText) a.findViewById(R.id.et_clientCode)).setText(client);
        a.findViewById(R.id.btn_register).performClick();
    }

    /**
     * Returns null while no snackbar is attached, which lets idleUntil poll for a non-null result;
     * snackbar_text is the id of the Material snackbar's message view.
     */
    private static String snackbar(RegistrationActivity a) {
        TextView bar = a.findViewById(R.id.snackbar_text);
        return bar == null ? null : bar.getText().toString();
    }

    /**
     * The disclosure is recognised as the latest dialog that is still showing and holds a btn_yes
     * view. Any other dialog, or a dismissed one, gives null, so the helper also serves as a "not
     * shown" check.
     */
    private Dialog disclosure() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.btn_yes) != null ? d : null;
    }

    @Test
    public void launcherOpensRegistrationAfterThreeSecondsWithoutVehicle() {
        // At 2000 ms nothing has been started, and at 3500 ms in total the registration screen
        // has, so the launcher's delay lies between those two points.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idleFor(2000);
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        idleFor(1500);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyFieldIsRefusedWithItsMessage() {
        RegistrationActivity a = open();
        // Only the vehicle field is empty, so the refusal must be the vehicle message, shown as a
        // toast before any request reaches the backend.
        fill(a, "Ravi Kumar", "", "9876543210", "OBN");
        assertEquals(a.getString(R.string.enter_vechileno), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.calls().isEmpty());
    }

    @Test
    public void otpRegistrationThenWrongAndRightOtp() throws Exception {
        RegistrationActivity a = open();
        fill(a, "Ravi Kumar", "KA01AB1234", "9876543210", "OBN");
        // The OTP step replaces lay_1 with lay_2. The resend button stays hidden until the 30
        // seconds advanced below have passed.
        idleUntil(() -> a.findViewById(R.id.lay_2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.lay_1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_resend_otp).getVisibility());
        idleFor(30000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_resend_otp).getVisibility());

        ((EditText) a.findViewById(R.id.et_otp)).setText("1111");
        // A wrong code gives the server's snackbar message and no disclosure. The code entered
        // next then leads on to the disclosure.
        a.findViewById(R.id.btn_otp_submit).performClick();
        idleUntil(() -> snackbar(a) != null);
        assertEquals("Invalid OTP", snackbar(a));
        assertEquals(null, disclosure());

        ((EditText) a.findViewById(R.id.et_otp)).setText("4321");
        a.findViewById(R.id.btn_otp_submit).performClick();
        idleUntil(() -> disclosure() != null);
    }

    @Test
    public void successGoesToDisclosureAndYesSavesTheVehicle() throws Exception {
        // The four permissions are granted in advance, so Yes can save without leaving a
        // permission request pending.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        RegistrationActivity a = open();
        fill(a, "Suresh Rao", "KA01AB5678", "9876500001", "OBN");
        idleUntil(() -> disclosure() != null);
        // The client URL is stored when registration succeeds, before the disclosure is answered.
        assertEquals(backend.clientUrl(), new CommonSharedPreferences(a).getClientURL());

        // Yes saves the vehicle number and finishes the activity.
        disclosure().findViewById(R.id.btn_yes).performClick();
        assertEquals("KA01AB5678", new CommonSharedPreferences(a).getVehicleNumber());
        assertTrue(a.isFinishing());
    }

    @Test
    public void deniedPermissionsAreNotAskedAgainAndTheVehicleIsNotSaved() throws Exception {
        RegistrationActivity a = open();
        fill(a, "Suresh Rao", "KA01AB5678", "9876500001", "OBN");
        idleUntil(() -> disclosure() != null);
        disclosure().findViewById(R.id.btn_yes).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied); // no rationale: denied for good
        // The last request must still be the same object, meaning no second request was made; the
        // stored vehicle number stays empty and the activity stays open.
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
        assertEquals("Permission Denied, You cannot access application.", ShadowToast.getTextOfLatestToast());
        assertEquals("", new CommonSharedPreferences(a).getVehicleNumber());
        assertFalse(a.isFinishing());
    }

    @Test
    public void disclosureNoShowsItsMessage() throws Exception {
        RegistrationActivity a = open();
        fill(a, "Suresh Rao", "KA01AB5678", "9876500001", "OBN");
        idleUntil(() -> disclosure() != null);
        // Cancel leaves the stored vehicle number empty, unlike Yes with permissions granted.
        disclosure().findViewById(R.id.btn_cancel).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Contact Your Transport Team"));
        assertEquals("", new CommonSharedPreferences(a).getVehicleNumber());
    }

    @Test
    public void unknownVehicleShowsTheServerError() throws Exception {
        RegistrationActivity a = open();
        // The backend does not know this vehicle number, and the activity shows the server's error
        // text verbatim in the snackbar.
        fill(a, "Nobody", "XX00ZZ0000", "9000000000", "OBN");
        idleUntil(() -> snackbar(a) != null);
        assertEquals("Vehicle Not Found", snackbar(a));
    }

    @Test
    public void fiveLogoTapsAndTheKeyShowTheServiceAddress() throws Exception {
        RegistrationActivity a = open();
        // Five logo taps open the key dialog. The first pass enters a wrong key and waits for the
        // toast reading " false", with its leading space. The second pass enters the accepted key
        // and waits for an alert whose message is the service address.
        for (int i = 0; i < 5; i++) a.findViewById(R.id.iv_logo).performClick();
        Dialog keyDialog = ShadowDialog.getLatestDialog();
        ((EditText) keyDialog.findViewById(R.id.et_key)).setText("WRONG");
        keyDialog.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> " false".equals(ShadowToast.getTextOfLatestToast()));

        for (int i = 0; i < 5; i++) a.findViewById(R.id.iv_logo).performClick();
        keyDialog = ShadowDialog.getLatestDialog();
        ((EditText) keyDialog.findViewById(R.id.et_key)).setText("TMS-4417-KEY");
        keyDialog.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(shown);
        assertEquals("http://tms-service.example/TMSClientDriverURL/Service.asmx",
                shadowOf(shown).getMessage().toString());
    }
}
