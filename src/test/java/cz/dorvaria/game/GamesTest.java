/*
 * Plays both games through their views and checks scoring and turn rules. The star tests stop the
 * menu first, play a game, let its last sounds run out and restart the menu to read the lesson's
 * status icon. The picture helpers find the right and wrong images through their Card tags. The
 * pexeso helpers address tiles by grid position and find pairs through the activity's mBoard.
 */
package cz.dorvaria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GamesTest extends AppTestBase {

    /** Lets the fanfare play out, then checks that the game closed and the menu shows the score. */
    private static void assertEndsAndMenuShows(Activity game, ActivityController<MainMenuActivity> menu, int lesson, String status) {
        playAll();
        assertTrue(game.isFinishing());
        // restart, start and resume bring the stopped menu back to the front, as returning from
        // the game would.
        menu.restart().start().resume();
        layoutList(menu.get());
        assertEquals(status, status(menu.get(), lesson));
    }

    /** The pictures of the identify game's round, in the order shown. */
    private static List<ImageView> pictures(GameActivity game) {
        List<ImageView> pictures = new ArrayList<>();
        ViewGroup table = game.findViewById(R.id.tbl_cards);
        // Walks the table row by row, so the list follows the grid: left to right, then top to
        // bottom.
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                pictures.add((ImageView) row.getChildAt(c));
            }
        }
        return pictures;
    }

    private static ImageView picture(GameActivity game, boolean right) {
        String word = ((TextView) game.findViewById(R.id.lbl_word)).getText().toString();
        for (ImageView picture : pictures(game)) {
            // Compares with English names, so it relies on translate mode, which the shipped
            // definition uses. With right false it returns the first picture whose card differs
            // from the word.
            if (word.equals(((Card) picture.getTag()).name_en) == right) {
                return picture;
            }
        }
        throw new AssertionError("no such picture for " + word);
    }

    @Test
    public void identifyGamePlayedWithOneMistakeScoresTwoStars() throws Exception {
        ActivityController<MainMenuActivity> menu = launchMenu();
        // The menu is stopped while the game runs; assertEndsAndMenuShows brings it back.
        menu.pause().stop();
        GameActivity game = launch(GameActivity.class, 1).get();
        // One wrong tap and then one right tap per round. Lesson 1 ends after four rounds here, so
        // 1 mistake gives 2 stars.
        picture(game, false).performClick();
        for (int round = 0; round < 4; round++) {
            picture(game, true).performClick();
        }
        // Still open: the screen closes only from the player's completion listener, after the
        // queued sounds have played.
        assertFalse(game.isFinishing());
        assertEndsAndMenuShows(game, menu, 1, "status_2star");
    }

    @Test
    public void identifyRoundsShowTheirCardAndKeepTheRoundAfterAWrongTap() throws Exception {
        launchMenu();
        GameActivity game = launch(GameActivity.class, 0).get();
        TextView word = game.findViewById(R.id.lbl_word);
        ProgressBar progress = game.findViewById(R.id.progress_meter);
        Set<String> words = new HashSet<>();
        // Lesson 0 gives ten rounds. Each round shows 4 different cards and a word not seen
        // before, and progress equals the round number.
        for (int round = 0; round < 10; round++) {
            assertEquals(round, progress.getProgress());
            List<ImageView> pictures = pictures(game);
            Set<Card> cards = new HashSet<>();
            for (ImageView picture : pictures) {
                cards.add((Card) picture.getTag());
            }
            assertEquals(4, cards.size());
            String shown = word.getText().toString();
            assertTrue(words.add(shown));
            // Plays out the round's queued word first, so mPlayed then holds only what the wrong
            // tap causes: an admonishment followed by the word again.
            playAll();
            mPlayed.clear();
            picture(game, false).performClick();
            playAll();
            assertEquals(shown, word.getText().toString());
            // The same ImageView objects, so a wrong tap does not rebuild the grid.
            assertEquals(pictures, pictures(game));
            assertEquals(2, mPlayed.size());
            Card card = (Card) picture(game, true).getTag();
            assertEquals(asset(card.sound_en), mPlayed.get(1));
            picture(game, true).performClick();
        }
        // After the last right tap, progress shows all ten rounds done.
        assertEquals(10, progress.getProgress());
    }

    private static void tap(PexesoActivity pexeso, int tile) {
        tile(pexeso, tile).performClick();
    }

    private static ImageView tile(PexesoActivity pexeso, int tile) {
        ViewGroup table = pexeso.findViewById(R.id.tbl_cards);
        // Five tiles per row, the same layout PexesoActivity builds.
        return (ImageView) ((ViewGroup) table.getChildAt(tile / 5)).getChildAt(tile % 5);
    }

    private static int pairOf(PexesoActivity pexeso, int tile) {
        for (int other = 0; other < pexeso.mBoard.size(); other++) {
            // Reference equality, as the activity uses to decide a match.
            if (other != tile && pexeso.mBoard.get(other) == pexeso.mBoard.get(tile)) {
                return other;
            }
        }
        throw new AssertionError("tile " + tile + " has no pair");
    }

    @Test
    public void pexesoPlayedInSixteenTriesScoresTwoStars() throws Exception {
        ActivityController<MainMenuActivity> menu = launchMenu();
        menu.pause().stop();
        PexesoActivity pexeso = launch(PexesoActivity.class, 0).get();
        // Lesson 0 has enough cards for a full board: 20 tiles in 4 rows.
        assertEquals(4, ((ViewGroup) pexeso.findViewById(R.id.tbl_cards)).getChildCount());
        assertEquals(20, pexeso.mBoard.size());
        // Picks a tile that is not tile 0's pair, so each of the six turns below is a mismatch,
        // making 6 tries.
        int other = pairOf(pexeso, 0) == 1 ? 2 : 1;
        for (int i = 0; i < 6; i++) {
            // Each repeat first turns the previous mismatch back, then opens tile 0 again.
            tap(pexeso, 0);
            tap(pexeso, other);
        }
        Set<Integer> done = new HashSet<>();
        // Then every pair is found in one turn: 10 more tries, 16 in all, which scores 2 stars.
        for (int tile = 0; tile < 20; tile++) {
            if (done.add(tile)) {
                done.add(pairOf(pexeso, tile));
                tap(pexeso, tile);
                tap(pexeso, pairOf(pexeso, tile));
            }
        }
        // 16 tries is within 16 to 20, so 2 stars are expected.
        assertEquals("16", ((TextView) pexeso.findViewById(R.id.nr_tries)).getText().toString());
        assertEndsAndMenuShows(pexeso, menu, 0, "status_2star");
    }

    @Test
    public void pexesoTurnRules() throws Exception {
        launchMenu();
        PexesoActivity pexeso = launch(PexesoActivity.class, 0).get();
        TextView tries = pexeso.findViewById(R.id.nr_tries);
        int pair = pairOf(pexeso, 0);
        int other = pair == 1 ? 2 : 1;
        // Tile 0 and a tile from another pair make a mismatch and one try.
        tap(pexeso, 0);
        tap(pexeso, other);
        assertEquals("1", tries.getText().toString());
        assertFalse(shows(tile(pexeso, 0), R.drawable.pexeso_back));
        assertFalse(shows(tile(pexeso, other), R.drawable.pexeso_back));

        // The next tap turns the mismatch back, then shows the tapped tile.
        tap(pexeso, pair);
        assertTrue(shows(tile(pexeso, 0), R.drawable.pexeso_back));
        assertTrue(shows(tile(pexeso, other), R.drawable.pexeso_back));
        assertFalse(shows(tile(pexeso, pair), R.drawable.pexeso_back));
        // Still 1: the tapped tile only opens a new turn.
        assertEquals("1", tries.getText().toString());

        // Tile 0 now completes the pair with pair, a match and the second try.
        tap(pexeso, 0);
        assertEquals("2", tries.getText().toString());
        // Taps on the matched tiles are ignored and add no try.
        tap(pexeso, pair);
        tap(pexeso, 0);
        assertEquals("2", tries.getText().toString());
        // other becomes the first tile of a new turn and stays face up, next to the two matched
        // tiles.
        tap(pexeso, other);
        assertFalse(shows(tile(pexeso, 0), R.drawable.pexeso_back));
        assertFalse(shows(tile(pexeso, pair), R.drawable.pexeso_back));
        assertFalse(shows(tile(pexeso, other), R.drawable.pexeso_back));
        assertEquals("2", tries.getText().toString());
    }
}
