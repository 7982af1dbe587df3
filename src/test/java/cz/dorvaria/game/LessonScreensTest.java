/*
 * Checks the screens around the games: the lesson's game selection, the card listing and the fall
 * back to the main menu. Most tests first launch the menu so the shipped definition is loaded,
 * then start a screen with a lesson_idx extra. Started activities are read from Robolectric's
 * record of started intents rather than run, and mPlayed from AppTestBase shows which sounds were
 * played.
 */
package cz.dorvaria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class LessonScreensTest extends AppTestBase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String nextStarted(Activity activity) {
        // Takes the next started intent off Robolectric's record, so calls after each click see
        // the starts in order.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void selectionOffersTheGamesOfTheLesson() throws Exception {
        launchMenu();
        GameSelectionActivity selection = launch(GameSelectionActivity.class, 0).get();
        assertEquals("Zvířata", text(selection, R.id.lesson_name));
        // Lesson 0 offers pexeso; lesson 1, started at the end, hides it.
        assertEquals(View.VISIBLE, selection.findViewById(R.id.btn_game_pexeso).getVisibility());
        selection.findViewById(R.id.btn_game_identify).performClick();
        assertEquals(GameActivity.class.getName(), nextStarted(selection));
        selection.findViewById(R.id.btn_game_listing).performClick();
        assertEquals(ListingActivity.class.getName(), nextStarted(selection));
        selection.findViewById(R.id.btn_game_pexeso).performClick();
        Intent pexeso = shadowOf(selection).getNextStartedActivity();
        assertEquals(PexesoActivity.class.getName(), pexeso.getComponent().getClassName());
        // The lesson index is passed on to the game it starts.
        assertEquals(0, pexeso.getIntExtra("lesson_idx", -1));

        AudioManager audio = (AudioManager) selection.getSystemService(Activity.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // onKeyDown handles volume down itself: it returns true and lowers the music stream by one
        // step, from 5 to 4.
        assertTrue(selection.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        selection = launch(GameSelectionActivity.class, 1).get();
        assertEquals(View.GONE, selection.findViewById(R.id.btn_game_pexeso).getVisibility());
    }

    @Test
    public void listingStartsAtTheFirstCardAndWrapsBothWays() throws Exception {
        launchMenu();
        ActivityController<ListingActivity> controller = launch(ListingActivity.class, 1);
        ListingActivity listing = controller.get();
        // The listing shows its first card once the window gains focus, so the test sends that
        // focus.
        controller.windowFocusChanged(true);
        assertEquals("červená", text(listing, R.id.text1));
        assertEquals("red", text(listing, R.id.text2));
        // Previous from the first card wraps to the last, yellow, and next wraps back to red.
        // onAnimationEnd is called by the test to complete each change.
        listing.findViewById(R.id.bigarrow_prev).performClick();
        listing.onAnimationEnd(null);
        assertEquals("yellow", text(listing, R.id.text2));
        listing.findViewById(R.id.bigarrow_next).performClick();
        listing.onAnimationEnd(null);
        assertEquals("red", text(listing, R.id.text2));

        long t = SystemClock.uptimeMillis();
        // A leftward swipe of 300 px in 40 ms, from x=400 to x=100, moves from red to the next
        // card, blue.
        listing.mGestureDetector.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        listing.mGestureDetector.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 300, 0));
        listing.mGestureDetector.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
        listing.onAnimationEnd(null);
        assertEquals("blue", text(listing, R.id.text2));

        // Back opens the game selection of the same lesson, shown by its lesson_idx of 1.
        listing.onBackPressed();
        Intent back = shadowOf(listing).getNextStartedActivity();
        assertEquals(GameSelectionActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("lesson_idx", -1));
    }

    @Test
    public void listingSpeaksEnglishOrCzechByMode() throws Exception {
        MainMenuActivity menu = launchMenu().get();
        ActivityController<ListingActivity> controller = launch(ListingActivity.class, 1);
        controller.windowFocusChanged(true);
        playAll();
        // text1 holds the Czech word and speaks Czech; the card speaks in the mode's language,
        // English here.
        controller.get().findViewById(R.id.text1).performClick();
        playAll();
        controller.get().findViewById(R.id.card).performClick();
        playAll();
        // Focus plays the invitation and the first card's English word, then the two clicks add
        // the Czech and the English word.
        assertEquals(java.util.Arrays.asList(raw(R.raw.invitation_listing), asset("snd/en/red.mp3"),
                asset("snd/cs/cervena.mp3"), asset("snd/en/red.mp3")), mPlayed);

        // A card without an English word puts the whole game in identify mode: Czech only.
        loadDefinition(menu, "<app id='2'><lsn id='1'><eve id='1'><nm>pes</nm><pic1>/img/card/dog.png</pic1>"
                + "<snd1>/snd/cs/pes.mp3</snd1><snd2>/snd/en/dog.mp3</snd2></eve></lsn></app>");
        mPlayed.clear();
        controller = launch(ListingActivity.class, 0);
        controller.windowFocusChanged(true);
        playAll();
        controller.get().findViewById(R.id.card).performClick();
        playAll();
        // Identify mode hides the English word and speaks Czech for the card as well.
        assertEquals(View.GONE, controller.get().findViewById(R.id.text2).getVisibility());
        assertEquals(java.util.Arrays.asList(raw(R.raw.invitation_listing), asset("snd/cs/pes.mp3"),
                asset("snd/cs/pes.mp3")), mPlayed);
    }

    @Test
    public void screensWithoutLessonsGoBackToTheMainMenu() throws Exception {
        // Empties the shared lesson list, which each screen's lesson-count check treats as lessons
        // lost to a restart. Every screen must then start MainMenuActivity.
        GameDefinition.getInstance().getLessons().clear();
        for (Class<? extends Activity> screen : java.util.Arrays.asList(GameSelectionActivity.class,
                ListingActivity.class, GameActivity.class, PexesoActivity.class)) {
            Activity activity = launch(screen, 0).get();
            assertEquals(screen.getName(), MainMenuActivity.class.getName(), nextStarted(activity));
        }
    }
}
