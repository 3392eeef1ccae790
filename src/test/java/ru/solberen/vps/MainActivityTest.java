/*
 * Robolectric tests that start MainActivity from the manifest's launch intent and drive its
 * GraphicsView. Each tap is a single ACTION_DOWN at the centre of a box taken from the view's own
 * public fields, followed by a redraw. Each test then checks the page (view.NPage) and the mode
 * (activity.Mode), the intents that were started, the sounds played or the "Champions"
 * preferences. start() sets the shared activity and view fields, so every other helper needs it to
 * have run first. System.exit is turned into an exception, so a test can see that the app ended.
 */
package ru.solberen.vps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import java.security.Permission;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

/** What the book does, through MainActivity as the launcher starts it on a 480x800 screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Set by start(). Calling start() again in the same test replaces both fields with a fresh
     * activity that shares the saved preferences.
     */
    private MainActivity activity;
    private MainActivity.GraphicsView view;

    /** Starts the manifest's launcher activity and draws it once, as the screen would. */
    private void start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Failing here means the manifest's launcher is no longer MainActivity, before any
        // behaviour is tested.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs the lifecycle through resume, so myview exists and is laid out at the
        // configured screen size.
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        view = activity.myview;
        draw();
    }

    private void draw() {
        // The bitmap takes the view's laid-out size; createBitmap rejects a zero width or height,
        // so a view that was never laid out fails here.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private void tap(int x, int y) {
        // Only a down event is sent and never an up, so these tests rely on the view acting on
        // ACTION_DOWN alone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Redrawing after each tap keeps the view in the state a real screen would show before the
        // next tap.
        draw();
    }

    /** Taps the middle of the box a, b, c, d (left, top, right, bottom). */
    private void tap(int a, int b, int c, int d) {
        // Integer midpoint: the box 100, 200, 180, 260 is tapped at 140, 230.
        tap((a + c) / 2, (b + d) / 2);
    }

    /** From the title to the list of numbers, through preface page 1. */
    private void openList() {
        tap(240, 400);
        tap(view.aBtnList, view.bBtnList, view.cBtnList, view.dBtnList);
        assertPage(200, 3);
    }

    /** Opens the picture in column i and row j of the list. */
    private void openPicture(int i, int j) {
        openList();
        // Column i gives the x edges and row j the y edges. The tests below map (2,1) to page 11,
        // (3,2) to page 17 and (5,10) to page 59.
        tap(view.aBtnListX[i], view.bBtnListY[j], view.cBtnListX[i], view.dBtnListY[j]);
    }

    private void assertOpened(String address) {
        // Takes the oldest intent recorded by the shadow, which removes it from the queue, so each
        // call checks the next start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(address, intent.getDataString());
    }

    private ShadowSoundPool sounds() throws ReflectiveOperationException {
        // The SoundPool is held in a non-public field named "Sounds"; renaming that field makes
        // this lookup throw NoSuchFieldException.
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("Sounds");
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(activity));
    }

    /** Whether the tap ends the app through System.exit, which is caught here. */
    private boolean tapEndsApp(int x, int y) {
        SecurityManager manager = System.getSecurityManager();
        // Every permission is allowed, so only exit is blocked: System.exit then throws here
        // instead of stopping the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            tap(x, y);
            return false;
        } catch (SecurityException exit) {
            // Any SecurityException raised during the tap counts as an exit.
            return true;
        } finally {
            // Restoring the previous manager lets later tests and the runner behave normally.
            System.setSecurityManager(manager);
        }
    }

    private String saved(String key) {
        // Returns null for a missing key, so a check against "0" fails instead of matching a
        // default.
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
        // On a 320x470 screen the app starts in mode 8 instead of showing the title.
        assertPage(0, 8);
        // A tap at 10,10 lies outside the box that ends the app, so neither the page nor the mode
        // changes.
        assertFalse(tapEndsApp(10, 10));
        assertPage(0, 8);
        // Page and mode are both saved as the string "0" while this screen is shown.
        assertEquals("0", saved("SavePage"));
        assertEquals("0", saved("SaveMode"));
        assertTrue(tapEndsApp(160, 134));
    }

    @Test
    public void prefacePagesTurnBothWaysAndLeftFromTheFirstGivesTheTitle() {
        start();
        tap(240, 400);
        tap(view.aBtnRight, view.bBtnRight, view.cBtnRight, view.dBtnRight);
        assertPage(2, 1);
        tap(view.aBtnLeft, view.bBtnLeft, view.cBtnLeft, view.dBtnLeft);
        assertPage(1, 1);
        tap(view.aBtnLeft, view.bBtnLeft, view.cBtnLeft, view.dBtnLeft);
        assertPage(0, 0);
    }

    @Test
    public void picturePageDrawsItsPictureAndRightFromTheLastOpensTheAboutPage() {
        start();
        openPicture(5, 10);
        assertPage(59, 1);
        int pictureColour = BitmapFactory.decodeResource(activity.getResources(), R.drawable.vfs50).getPixel(1, 1);
        // The centre of the picture box in the view's BMDraw bitmap must match pixel 1,1 of the
        // vfs50 drawable.
        assertEquals(pictureColour, view.BMDraw.getPixel((view.aPic + view.cPic) / 2, (view.bPic + view.dPic) / 2));
        tap(view.aBtnRight, view.bBtnRight, view.cBtnRight, view.dBtnRight);
        assertPage(60, 1);
        tap(view.aBtnRight, view.bBtnRight, view.cBtnRight, view.dBtnRight);
        // A second tap on Right from page 60 leaves it at 60.
        assertPage(60, 1);
    }

    @Test
    public void infoOpensThePictureDescriptionAndCloseReturnsToThePicture() {
        start();
        tap(240, 400);
        tap(view.aBtnInfo, view.bBtnInfo, view.cBtnInfo, view.dBtnInfo);
        // On the preface, Info does nothing; on a picture page (11) it gives page 102 in mode 2.
        assertPage(1, 1);
        openPicture(2, 1);
        assertPage(11, 1);
        tap(view.aBtnInfo, view.bBtnInfo, view.cBtnInfo, view.dBtnInfo);
        assertPage(102, 2);
        tap(view.aBtnClose, view.bBtnClose, view.cBtnClose, view.dBtnClose);
        assertPage(11, 1);
    }

    @Test
    public void listOpensPicturesThePrefaceAndTheAboutPage() {
        start();
        openPicture(3, 2);
        assertPage(17, 1);
        tap(view.aBtnList, view.bBtnList, view.cBtnList, view.dBtnList);
        // From the list, ListA goes to preface page 1 and ListB to page 60.
        tap(view.aBtnListA, view.bBtnListA, view.cBtnListA, view.dBtnListA);
        assertPage(1, 1);
        openList();
        tap(view.aBtnListB, view.bBtnListB, view.cBtnListB, view.dBtnListB);
        assertPage(60, 1);
    }

    @Test
    public void aboutLinkOpensTheAuthorsSiteOnlyOnTheAboutPage() {
        start();
        tap(240, 400);
        tap(view.aAbLink3, view.bAbLink3, view.cAbLink3, view.dAbLink3);
        // On the preface the same link box starts nothing; it only works on page 60.
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(view.aBtnList, view.bBtnList, view.cBtnList, view.dBtnList);
        tap(view.aBtnListB, view.bBtnListB, view.cBtnListB, view.dBtnListB);
        tap(view.aAbLink3, view.bAbLink3, view.cAbLink3, view.dAbLink3);
        assertOpened("http://www.author-site.example/index.html");
    }

    @Test
    public void starOpensTheCompanysSite() {
        start();
        tap(240, 400);
        tap(view.aBtnStar, view.bBtnStar, view.cBtnStar, view.dBtnStar);
        assertOpened("http://www.company.example/visio.php");
    }

    @Test
    public void exitEndsTheApp() {
        start();
        tap(240, 400);
        assertTrue(tapEndsApp((view.aBtnExit + view.cBtnExit) / 2, (view.bBtnExit + view.dBtnExit) / 2));
    }

    @Test
    public void nextStartOpensOnThePageLastShown() {
        start();
        tap(240, 400);
        tap(view.aBtnRight, view.bBtnRight, view.cBtnRight, view.dBtnRight);
        // The second start reads the saved preferences, so it resumes on page 2, mode 1.
        start();
        assertPage(2, 1);
    }

    @Test
    public void handledTapsClickUnlessTheSoundIsOff() throws Exception {
        start();
        tap(240, 400);
        assertTrue(sounds().wasResourcePlayed(R.raw.click));
        sounds().clearPlayed();
        tap(240, 400);
        // After clearPlayed, a second tap at 240,400 on the preface is not handled there and plays
        // no click.
        assertFalse(sounds().wasResourcePlayed(R.raw.click));

        // commit() writes the setting synchronously, so the restarted activity reads "0".
        activity.getSharedPreferences("Champions", Context.MODE_PRIVATE).edit().putString("Sound", "0").commit();
        start();
        tap(view.aBtnRight, view.bBtnRight, view.cBtnRight, view.dBtnRight);
        assertPage(2, 1);
        assertFalse(sounds().wasResourcePlayed(R.raw.click));
        assertEquals("0", saved("Sound"));
    }

    @Test
    public void nameEntryTakesTheTextAndPutsTheBookBack() {
        start();
        // Replaces the book with the main layout, as the name entry screen does.
        activity.setContentView(R.layout.main);
        ((EditText) activity.findViewById(R.id.EditText)).setText("Маша");
        activity.findViewById(R.id.button1).performClick();
        assertEquals("Маша", activity.NewName);
        assertEquals(5, activity.Mode);
        // assertSame checks that the same GraphicsView instance is put back as the content's first
        // child, not a new one.
        assertSame(view, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }
}
