/*
 * Runs the identify game for the lesson whose index comes in the lesson_idx extra. onCreate
 * shuffles the lesson's cards into mRounds, and mCurrentRound walks through them. showRound builds
 * the picture grid for the current round. The picture listener either repeats the word after a
 * wrong tap or moves on, and finishGame scores by the number of mistakes. All sounds go through
 * the inherited SerialSoundPlayer, whose completion listener closes the screen once mCurrentRound
 * has passed the last round.
 */
package cz.dorvaria.game;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Identify game: each card of the lesson once, in random order. The word is shown and spoken and
 * the player taps its picture among up to four pictures of the lesson.
 */
public class GameActivity extends GameAbstractActivity {

    public static final String TAG = "GameActivity";

    /**
     * The right picture plus up to three others; there are fewer when the lesson has fewer than
     * four cards.
     */
    private static final int PICTURES_PER_ROUND = 4;

    private Lesson mLesson;
    /**
     * True shows and speaks the Czech word, false the English one.
     */
    private boolean mIdentifyMode;
    private int mCurrentLessonIdx;

    private ArrayList<Card> mRounds = new ArrayList<Card>();
    private int mCurrentRound;
    /**
     * Counts wrong taps over the whole game; finishGame turns it into the score.
     */
    private int mMistakes;

    private TableLayout mTable;
    private TextView mWord;
    private ProgressBar mProgress;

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

        setContentView(R.layout.activity_game);
        forceKeepScreenOrientation();

        mIdentifyMode = GameDefinition.getInstance().isIdentifyMode();
        mTable = (TableLayout)findViewById(R.id.tbl_cards);
        mWord = (TextView)findViewById(R.id.lbl_word);
        mWord.setTypeface(getFont(this, MainMenuActivity.FONT_FREESANS));
        mProgress = (ProgressBar)findViewById(R.id.progress_meter);
        findViewById(R.id.speak_speaker).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                speakWord();
            }
        });

        // Falls back to the first lesson when the extra is missing.
        mCurrentLessonIdx = getIntent().getIntExtra("lesson_idx", 0);
        mLesson = GameDefinition.getInstance().getLesson(mCurrentLessonIdx);
        mLessonName = (TextView)findViewById(R.id.lesson_name);
        if (mLessonName != null) {
            mLessonName.setTypeface(mFontAmatic);
            mLessonName.setText(mLesson.name);
        }

        for (int i = 0; i < mLesson.getCardCount(); i++) {
            mRounds.add(mLesson.getCard(i));
        }
        // Every card is played exactly once, in an order drawn from the shared Random.
        Collections.shuffle(mRounds, RandomGenerator.getInstance());
        mProgress.setMax(mRounds.size());

        // The game ends when the fanfare after the last round has been played.
        mSoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // Called for other completed sounds too, such as the invitation and the spoken
                // words. The round check keeps those from closing the game before all rounds are
                // done.
                if (mCurrentRound >= mRounds.size()) {
                    finish();
                }
            }
        });
        mSoundPlayer.playRawFile(getResources().openRawResourceFd(R.raw.invitation_identify));
        // Must be set before showRound, which reads the round's card from mRounds at this index.
        mCurrentRound = 0;
        showRound();
    }

    /**
     * Shows the round's card among up to three other cards of the lesson, all in random order.
     */
    private void showRound() {
        Card card = mRounds.get(mCurrentRound);
        ArrayList<Card> others = new ArrayList<Card>(mRounds);
        // Card does not override equals, so remove drops exactly this card object from the copy.
        others.remove(card);
        Collections.shuffle(others, RandomGenerator.getInstance());
        // Example: a lesson with 10 cards leaves 9 others, takes 3 of them and shows 4 pictures. A
        // 2-card lesson leaves 1 other and shows 2 pictures.
        ArrayList<Card> pictures = new ArrayList<Card>(others.subList(0, Math.min(others.size(), PICTURES_PER_ROUND - 1)));
        pictures.add(card);
        Collections.shuffle(pictures, RandomGenerator.getInstance());

        mTable.removeAllViews();
        TableRow row = null;
        for (int i = 0; i < pictures.size(); i++) {
            // Two pictures per row: indices 0 and 1 fill the first row, 2 and 3 the second. An odd
            // count leaves one picture in the last row.
            if (i % 2 == 0) {
                row = new TableRow(this);
                mTable.addView(row);
            }
            ImageView image = new ImageView(this);
            image.setAdjustViewBounds(true);
            image.setPadding(8, 8, 8, 8);
            // The Card itself is the tag, so the listener can compare it by reference with the
            // round's card.
            image.setTag(pictures.get(i));
            image.setOnClickListener(mPictureListener);
            setImageToView(image, pictures.get(i).picture);
            row.addView(image);
        }
        mWord.setText(mIdentifyMode ? card.name_cs : card.name_en);
        // Counts finished rounds, so the first round shows 0.
        mProgress.setProgress(mCurrentRound);
        speakWord();
    }

    private void speakWord() {
        // Clamped because mCurrentRound equals the size after the last correct tap. The speaker
        // button then repeats the last card instead of reading past the end of the list.
        Card card = mRounds.get(Math.min(mCurrentRound, mRounds.size() - 1));
        mSoundPlayer.enqueueSoundWhichCanBeSkipped(mIdentifyMode ? card.sound_cs : card.sound_en);
    }

    private View.OnClickListener mPictureListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Taps after the last round are ignored while the closing sounds play.
            if (mCurrentRound >= mRounds.size()) {
                return;
            }
            // Reference comparison, because the tags hold the same Card objects as mRounds.
            if (v.getTag() != mRounds.get(mCurrentRound)) {
                // A wrong picture keeps the round and says the word again.
                mMistakes++;
                mSoundPlayer.enqueueRandomAdmonish();
                speakWord();
                return;
            }
            mSoundPlayer.enqueueRandomCongratulation();
            mCurrentRound++;
            if (mCurrentRound < mRounds.size()) {
                showRound();
            } else {
                finishGame();
            }
        }
    };

    private void finishGame() {
        mProgress.setProgress(mCurrentRound);
        // No mistakes scores 3, one or two scores 2, three or more scores 1. Example: a single
        // wrong tap scores 2.
        int score = mMistakes == 0 ? 3 : (mMistakes <= 2 ? 2 : 1);
        Log.i(TAG, "Lesson " + mCurrentLessonIdx + " done with " + mMistakes + " mistakes, score " + score);
        // Stored through MainMenuActivity, whose lesson list shows it as a star status when the
        // menu comes back.
        MainMenuActivity.saveScoreIfBetterThanCurrent(mCurrentLessonIdx, score);
        mSoundPlayer.enqueueRandomFanfare();
    }
}
