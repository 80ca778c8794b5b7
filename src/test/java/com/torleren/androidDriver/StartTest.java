/*
 * Drives the launch path in Robolectric. It builds the package's launcher intent and runs
 * MainActivity through setup, then builds LoginActivity from the intent MainActivity started. It
 * checks the splash page, renders the window to a PNG, and walks the flipper to its login and
 * register pages. Native graphics mode is what makes the drawn bitmap hold real pixels rather than
 * a blank canvas.
 */
package com.torleren.androidDriver;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as its host runs it: TutusApplication, then the launcher MainActivity, which with
 * no stored token opens LoginActivity. Saves what the screen then shows as target/start-screen.png
 * (the README's start command).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {
    @Test
    public void startShowsSplashWithRegisterAndLogin() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(main.isFinishing());
        // Robolectric records started activities instead of launching them, so LoginActivity is
        // built here from the recorded intent.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewFlipper flipper = activity.findViewById(R.id.vfLogin);
        // Pages by flipper index: 0 is the splash, 1 register and 2 login, as the clicks below
        // check.
        assertEquals(0, flipper.getDisplayedChild());
        assertTrue(activity.findViewById(R.id.btnSplashRegister).isShown());
        assertTrue(activity.findViewById(R.id.btnSplashLogin).isShown());

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target folder does not exist, so the test depends on it
        // being made beforehand.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        activity.findViewById(R.id.btnSplashLogin).performClick();
        assertEquals(2, flipper.getDisplayedChild());
        activity.onBackPressed();
        activity.findViewById(R.id.btnSplashRegister).performClick();
        assertEquals(1, flipper.getDisplayedChild());
    }
}
