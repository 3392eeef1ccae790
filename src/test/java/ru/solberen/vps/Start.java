package ru.solberen.vps;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the app here, where Robolectric is the host and there is no phone: launches the
 * manifest's launcher activity, draws it, sends each tap of -Dtaps="x,y x,y ..." as ACTION_DOWN
 * and draws again, prints each Intent that the app starts, and saves the last screen as
 * target/screen.png. -Dqualifiers names other Robolectric qualifiers than w480dp-h800dp-mdpi.
 * Its name keeps it out of surefire's default includes: run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        // The qualifiers must be set before the application and activity are built to take effect.
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "w480dp-h800dp-mdpi"));
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends MainActivity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        MainActivity.GraphicsView view = activity.myview;
        Bitmap screen = draw(view);
        String taps = System.getProperty("taps", "").trim();
        SecurityManager manager = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission p) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            // "".split would give one empty tap and fail parsing, so an empty property means no
            // taps.
            for (String tap : taps.isEmpty() ? new String[0] : taps.split("\\s+")) {
                // Each tap is "x,y"; a missing y or a non-number ends the run with an exception
                // before the PNG is written.
                String[] xy = tap.split(",");
                MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                        Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
                try {
                    view.dispatchTouchEvent(down);
                } catch (SecurityException e) {
                    System.out.println("tap " + tap + ": the app ended (System." + e.getMessage() + ")");
                    // Later taps are skipped, and the saved screen is the one drawn before the
                    // exiting tap.
                    break;
                }
                // Drains every Intent that the tap started, not just the first.
                for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    System.out.println("tap " + tap + ": started " + i.getAction() + " " + i.getData());
                }
                screen = draw(view);
            }
        } finally {
            System.setSecurityManager(manager);
        }
        // The target directory must exist, or this throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless; the quality 100 is ignored.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + view.Wi + "x" + view.Hi + ", page " + view.NPage
                + ", mode " + activity.Mode + ": target/screen.png");
    }

    private static Bitmap draw(MainActivity.GraphicsView view) {
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        System.out.println("page " + view.NPage + ", mode " + ((MainActivity) view.getContext()).Mode);
        return screen;
    }
}
