/*
 * Drives ApplicationActivity, the apps screen, under Robolectric and checks where its tabs, back
 * key and app grid lead. Each tab test builds a fresh activity through setup(), taps one view and
 * reads the intent that the tap started. The mall tab routes by saved user data: with none it
 * opens PhoneNumberRegiteActivity, naming the mall in the "To" extra, and once a phone and user ID
 * are saved it opens the mall directly. The grid test registers one package with the shadow
 * package manager so that one row launches it and a second row shows the install toast.
 */
package com.lenovo.cloudPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.GridView;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.lenovo.cloudPrint.editinfo.PhoneNumberRegiteActivity;
import com.lenovo.cloudPrint.util.Utils;
import com.torrero.printer.ui.MallHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.Loopback;
import standin.Ui;

/** The tab bar and leaving the app from a tab screen. */
@RunWith(RobolectricTestRunner.class)
public class TabTest {

    @Before
    public void setUp() {
        // Runs before every test so that each one starts from the network setup that Loopback.wifi
        // gives.
        Loopback.wifi();
    }

    /** Taps a tab on a fresh apps screen; the screen that it opens. */
    private static Intent tap(int tab) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tap.
        ApplicationActivity apps = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        Ui.tap(apps.findViewById(tab));
        // Switching tabs finishes the apps screen, so a tab that opened its screen without leaving
        // fails here.
        assertTrue(apps.isFinishing());
        // Gives null if the tap started nothing, and the callers' getComponent() would then throw.
        return shadowOf(apps).getNextStartedActivity();
    }

    @Test
    public void eachTabOpensItsScreen() {
        // The print tab opens ChooseModeActivity, and the activity tab opens UserShakeActivity.
        assertEquals(ChooseModeActivity.class.getName(), tap(R.id.main_print_content).getComponent().getClassName());
        assertEquals(UserShakeActivity.class.getName(), tap(R.id.main_activity).getComponent().getClassName());
        Intent mall = tap(R.id.main_mall);
        // With no phone saved, the mall tab opens the phone registration screen and names the mall
        // as the next screen in the "To" extra.
        assertEquals(PhoneNumberRegiteActivity.class.getName(), mall.getComponent().getClassName());
        assertEquals(MallHomeActivity.class.getName(), mall.getStringExtra("To"));
        // The activity is built without setup() and serves only as a Context for saving
        // preferences.
        ApplicationActivity context = Robolectric.buildActivity(ApplicationActivity.class).get();
        Utils.savePrintPhone("13800000010", context);
        Utils.saveUserID("7", context);
        // With both a phone and a user ID saved, which UtilsTest shows is user info state 3, the
        // same tab opens MallHomeActivity directly.
        assertEquals(MallHomeActivity.class.getName(), tap(R.id.main_mall).getComponent().getClassName());
    }

    @Test
    public void backOnATabScreenAsksToLeave() {
        ApplicationActivity apps = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        // Calls onKeyDown directly rather than dispatching the key, so only the activity's own
        // back handling runs.
        apps.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The cast assumes that the most recently shown dialog is the activity's exit AlertDialog.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(apps.getString(R.string.exit_message), shadowOf(exit).getMessage());
        Ui.tap(exit.getButton(DialogInterface.BUTTON_POSITIVE));
        // Runs any work that the button click posted to the main looper before the check that
        // follows.
        ShadowLooper.idleMainLooper();
        assertTrue(apps.isFinishing());
    }

    @Test
    public void anInstalledPartnerAppIsOpenedAndAMissingOneIsNot() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo sohu = new PackageInfo();
        sohu.packageName = "com.sohu.newsclient";
        sohu.applicationInfo = new ApplicationInfo();
        sohu.applicationInfo.packageName = sohu.packageName;
        sohu.applicationInfo.name = "News";
        // The package must be installed and have a launcher ResolveInfo for this exact intent, or
        // a launcher query for the package finds no activity.
        shadowOf(app.getPackageManager()).installPackage(sohu);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(sohu.packageName);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = sohu.packageName;
        main.activityInfo.name = "com.sohu.newsclient.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, main);

        ApplicationActivity apps = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        GridView grid = (GridView) apps.findViewById(R.id.application_gv);
        // Row 0 is expected to be this partner package, so the tap launches it; row 1 is a package
        // that is not installed and only shows the install toast.
        Ui.tapRow(grid, 0);
        assertEquals("com.sohu.newsclient", shadowOf(apps).getNextStartedActivity().getComponent().getPackageName());
        Ui.tapRow(grid, 1);
        assertEquals(apps.getString(R.string.install_app_new), ShadowToast.getTextOfLatestToast());
    }
}
