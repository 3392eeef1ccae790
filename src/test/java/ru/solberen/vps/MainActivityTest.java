package ru.solberen.vps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import java.security.Permission;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's jobs, through MainActivity as the launcher starts it on a 480x800 screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MainActivityTest {

    private MainActivity activity;
    private MainActivity.GraphicsView view;

    /** Starts the manifest's launcher activity and draws it once, as the screen would. */
    private void start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        view = activity.myview2;
        draw();
    }

    private void draw() {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private void tap(int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        draw();
    }

    /** Whether the tap ends the app through System.exit, which is caught here. */
    private boolean tapEndsApp(int x, int y) {
        SecurityManager manager = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            tap(x, y);
            return false;
        } catch (SecurityException exit) {
            return true;
        } finally {
            System.setSecurityManager(manager);
        }
    }

    private String saved(String key) {
        return activity.getSharedPreferences("Champions", Context.MODE_PRIVATE).getString(key, null);
    }

    private void assertPage(int page, int mode) {
        assertEquals("page", page, view.NPage);
        assertEquals("mode", mode, activity.Mode);
    }

    @Test
    public void opensOnTheTitleAndAnyTapOpensThePreface() {
        start();
        assertPage(0, 0);
        tap(240, 400);
        assertPage(1, 1);
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-mdpi")
    public void smallScreenShowsTheErrorUntilOkEndsTheApp() {
        start();
        assertPage(0, 8);
        assertFalse(tapEndsApp(10, 10));
        assertPage(0, 8);
        assertEquals("0", saved("SavePage"));
        assertEquals("0", saved("SaveMode"));
        assertTrue(tapEndsApp(160, 134));
    }
}
