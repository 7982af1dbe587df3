/*
 * Lesson hub that shows the name of the lesson passed in the "lesson_idx" extra and starts one of
 * three mini-games for it, forwarding the same index. It reads the lesson from the GameDefinition
 * singleton. If that singleton is empty, it sends the user back to MainMenuActivity instead of
 * building the screen. Volume keys are mapped to the music stream.
 */
package cz.dorvaria.game;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class GameSelectionActivity extends BaseAbstractActivity {

    private static final String TAG = "IdentifyGame.GameSelectionActivity";

    private int mCurrentLessonIdx;

    private AudioManager mAudioManager;
    
    /**
     * Picks the target from the clicked view id; any id other than the identify and listing
     * buttons falls through to PexesoActivity.
     */
    private final class NavigationClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // load play activity
            Class<?> mini = R.id.btn_game_identify == v.getId() ? GameActivity.class :
                            R.id.btn_game_listing  == v.getId() ? ListingActivity.class :
                                                                 PexesoActivity.class;
            Intent i = new Intent(GameSelectionActivity.this, mini);
            // If the target activity is already in the back stack, CLEAR_TOP closes the activities
            // above it instead of stacking a new copy on top.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("lesson_idx", mCurrentLessonIdx);
            startActivity(i);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty lesson list means the shared definition holds no data. The early return skips
        // setContentView and every view lookup below.
        if (GameDefinition.getInstance().getLessonCount() == 0) {
            Log.w(TAG, "Application was killed while inactive, restarting the app from scratch!");
            Intent i = new Intent(this, MainMenuActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            return;
        }

        mFontAmatic = getFont(this, "amatic.ttf");
        // Defaults to 0, the first lesson, when the extra is absent.
        mCurrentLessonIdx = getIntent().getIntExtra("lesson_idx", 0);

        setContentView(R.layout.activity_game_selection);
        forceKeepScreenOrientation();
        Lesson lesson = GameDefinition.getInstance().getLesson(mCurrentLessonIdx);
        // Lessons with fewer than PexesoActivity.PAIRS (10) cards do not offer the pexeso game.
        if (lesson.getCardCount() < PexesoActivity.PAIRS) {
            findViewById(R.id.btn_game_pexeso).setVisibility(View.GONE);
        }
        mLessonName = (TextView)findViewById(R.id.lesson_name);
        if (mLessonName != null) {
            mLessonName.setTypeface(mFontAmatic);
            mLessonName.setText(lesson.name);
        }

        mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

        View.OnClickListener nav_listener = new NavigationClickListener();
        findViewById(R.id.btn_game_identify).setOnClickListener(nav_listener);
        findViewById(R.id.btn_game_listing).setOnClickListener(nav_listener);
        findViewById(R.id.btn_game_pexeso).setOnClickListener(nav_listener);
        // Cleared here so the next focus gain runs the one-time name positioning in
        // onWindowFocusChanged.
        mIsGameStarted = false;

       mHeaderImage = (ImageView)findViewById(R.id.header_image);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on the first focus gain after onCreate; setting the flag stops later focus
        // changes from repeating it.
        if (hasFocus && !mIsGameStarted) {
            fixLessonNamePosition();
            mIsGameStarted = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys adjust STREAM_MUSIC with the system volume UI and report the key as
        // handled; every other key goes to the superclass, which decides the result.
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume (AudioManager.STREAM_MUSIC, 
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume (AudioManager.STREAM_MUSIC, 
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				break;
			default:
				handled = (super.onKeyDown (keyCode, event) );
        }
        return handled;
    }
}
