/*
 * Runs the memory game for the lesson in the lesson_idx extra. onCreate picks up to PAIRS cards,
 * places each twice on the board in random order, and builds a grid of face-down tiles tagged with
 * their index. The tile listener drives each turn through mFirstTile and the mismatch pair, and
 * counts every second tile of a turn as a try. Once every tile is matched, finishGame scores by
 * tries, and the player's completion listener then closes the screen.
 */
package cz.dorvaria.game;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Pexeso (memory game): ten cards of the lesson, each twice, face down. The player turns two
 * tiles at a time; a matching pair stays face up.
 */
public class PexesoActivity extends GameAbstractActivity {

    public static final String TAG = "PexesoActivity";

    /**
     * Ten pairs fill a 4 by 5 grid of 20 tiles; a lesson with fewer cards gives a smaller board.
     */
    static final int PAIRS = 10;
    private static final int COLUMNS = 5;

    private Lesson mLesson;
    private boolean mIdentifyMode;
    private int mCurrentLessonIdx;

    /**
     * Card for each tile position, with each chosen card present exactly twice by reference. It is
     * package-visible so tests can find pairs.
     */
    ArrayList<Card> mBoard = new ArrayList<Card>(2 * PAIRS);
    private ImageView[] mTiles;
    /**
     * Set per tile once its pair is found; taps on matched tiles are ignored.
     */
    private boolean[] mMatched;
    /** The first tile turned in this turn, or -1. */
    private int mFirstTile = -1;
    /** The two tiles of a mismatch, shown until the next tap, or -1. */
    private int mMismatch1 = -1;
    private int mMismatch2 = -1;
    /**
     * Counts finished turns of two tiles, whether they matched or not.
     */
    private int mTries;
    private int mPairsFound;

    private TextView mTriesView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same guard as ListingActivity: lessons are gone after a process restart, so reload
        // from the main menu.
        if (GameDefinition.getInstance().getLessonCount() == 0) {
            Log.w(TAG, "Application was killed while inactive, restarting the app from scratch!");
            Intent i = new Intent(this, MainMenuActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            return;
        }

        setContentView(R.layout.activity_pexeso);
        forceKeepScreenOrientation();

        mIdentifyMode = GameDefinition.getInstance().isIdentifyMode();
        mTriesView = (TextView)findViewById(R.id.nr_tries);
        mCurrentLessonIdx = getIntent().getIntExtra("lesson_idx", 0);
        mLesson = GameDefinition.getInstance().getLesson(mCurrentLessonIdx);
        mLessonName = (TextView)findViewById(R.id.lesson_name);
        if (mLessonName != null) {
            mLessonName.setTypeface(mFontAmatic);
            mLessonName.setText(mLesson.name);
        }

        ArrayList<Card> cards = new ArrayList<Card>();
        for (int i = 0; i < mLesson.getCardCount(); i++) {
            cards.add(mLesson.getCard(i));
        }
        Collections.shuffle(cards, RandomGenerator.getInstance());
        // Math.min keeps a short lesson from overflowing subList. Example: a 7-card lesson gives 7
        // pairs and 14 tiles.
        for (Card card : cards.subList(0, Math.min(PAIRS, cards.size()))) {
            mBoard.add(card);
            mBoard.add(card);
        }
        // Shuffled again so the two copies of each card land at random positions.
        Collections.shuffle(mBoard, RandomGenerator.getInstance());

        TableLayout table = (TableLayout)findViewById(R.id.tbl_cards);
        mTiles = new ImageView[mBoard.size()];
        mMatched = new boolean[mBoard.size()];
        TableRow row = null;
        for (int i = 0; i < mTiles.length; i++) {
            // Five tiles per row, so tile i sits in row i/5, column i%5. For example, 20 tiles
            // make 4 rows.
            if (i % COLUMNS == 0) {
                row = new TableRow(this);
                table.addView(row);
            }
            mTiles[i] = new ImageView(this);
            mTiles[i].setAdjustViewBounds(true);
            mTiles[i].setPadding(4, 4, 4, 4);
            mTiles[i].setImageResource(R.drawable.pexeso_back);
            // The index is boxed as the tag and unboxed again in the listener to find the tile and
            // its card.
            mTiles[i].setTag(i);
            mTiles[i].setOnClickListener(mTileListener);
            row.addView(mTiles[i]);
        }
        showTries();

        // The game ends when the fanfare after the last pair has been played.
        mSoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // The game is over when twice the pairs found equals the board size, meaning every
                // tile is matched.
                if (mPairsFound * 2 == mBoard.size()) {
                    finish();
                }
            }
        });
        mSoundPlayer.playRawFile(getResources().openRawResourceFd(R.raw.invitation_pexeso));
    }

    private View.OnClickListener mTileListener = new View.OnClickListener() {
        public void onClick(View v) {
            int tile = (Integer)v.getTag();
            // A matched tile leaves even a pending mismatch face up; only a tap on an unmatched
            // tile turns it back.
            if (mMatched[tile]) {
                return;
            }
            // A mismatch of the last turn is turned back before anything else is shown.
            if (mMismatch1 >= 0) {
                mTiles[mMismatch1].setImageResource(R.drawable.pexeso_back);
                mTiles[mMismatch2].setImageResource(R.drawable.pexeso_back);
                mMismatch1 = mMismatch2 = -1;
            }
            // Tapping the open first tile again neither counts a try nor lets a tile pair with
            // itself.
            if (tile == mFirstTile) {
                return;
            }
            Card card = mBoard.get(tile);
            setImageToView(mTiles[tile], card.picture);
            mSoundPlayer.enqueueSoundWhichCanBeSkipped(mIdentifyMode ? card.sound_cs : card.sound_en);
            // First tile of a turn: it stays face up and waits for the second.
            if (mFirstTile < 0) {
                mFirstTile = tile;
                return;
            }
            mTries++;
            showTries();
            // The same Card object means a pair, because each card was added to the board twice by
            // reference.
            if (mBoard.get(mFirstTile) == card) {
                mMatched[mFirstTile] = mMatched[tile] = true;
                mPairsFound++;
                mSoundPlayer.enqueueRandomCongratulation();
                if (mPairsFound * 2 == mBoard.size()) {
                    finishGame();
                }
            } else {
                mMismatch1 = mFirstTile;
                mMismatch2 = tile;
            }
            // Ends the turn whether it matched or not.
            mFirstTile = -1;
        }
    };

    private void showTries() {
        mTriesView.setText(String.valueOf(mTries));
    }

    private void finishGame() {
        // Ten pairs need at least 10 tries. Up to 15 tries scores 3, 16 to 20 scores 2, and more
        // scores 1. Example: 6 wasted turns plus 10 pairs make 16 tries, which scores 2.
        int score = mTries <= 15 ? 3 : (mTries <= 20 ? 2 : 1);
        Log.i(TAG, "Lesson " + mCurrentLessonIdx + " done in " + mTries + " tries, score " + score);
        MainMenuActivity.saveScoreIfBetterThanCurrent(mCurrentLessonIdx, score);
        mSoundPlayer.enqueueRandomFanfare();
    }
}
