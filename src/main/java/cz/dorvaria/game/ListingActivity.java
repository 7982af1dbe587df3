/*
 * Flash-card browser for one lesson that steps through its cards in a ring. For each card it shows
 * the picture and the name_cs and name_en texts and queues the matching sound. Arrow buttons and
 * fling gestures both call loadNextScreen. The first card appears without animation when the
 * window first gains focus; every later move stops the skippable sound, plays a slide animation
 * and fills the views in onAnimationEnd. In identify mode the second text is hidden and only
 * sound_cs is played.
 */
package cz.dorvaria.game;

import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class ListingActivity extends GameAbstractActivity implements Animation.AnimationListener {

	public static final String TAG = "ListingActivity";

    /**
     * Null until the first loadNextScreen call, which happens on the first window focus gain.
     */
    Card mCurrentCard = null;
    /**
     * Starts at -1 so that the first forward step lands on card 0.
     */
    private int mCurrentCardIdx = -1;
    
   
    private Lesson mLesson;
    private boolean mIdentifyMode;
    
    private ImageView mImage;
    private TextView mText1;
    private TextView mText2;
    /**
     * True until the first card is shown, so that card skips the slide animation.
     */
    private boolean mGameJustStarted;
    private int mCurrentLessonIdx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (GameDefinition.getInstance().getLessonCount() == 0) {
            Log.w(TAG, "Application was killed while inactive, restarting the app from scratch!");
            Intent i = new Intent(this, MainMenuActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            return;            
        }
        
        setContentView(R.layout.activity_listing);
        forceKeepScreenOrientation();
        // Fed by the touch listeners attached below, so a fling on the image, the overlay or
        // either arrow reaches GestureListener.
        mGestureDetector = new GestureDetector(getApplicationContext(), new GestureListener());
     
        mIdentifyMode = GameDefinition.getInstance().isIdentifyMode();
        mImage = (ImageView)findViewById(R.id.card);
        mText1 = (TextView)findViewById(R.id.text1);
        mText2 = (TextView)findViewById(R.id.text2);

        Typeface font = getFont(this, "freesans.otf");
        if (font != null) {
	        mText1.setTypeface(font);
	        mText2.setTypeface(font);
		}
			

        // In identify mode only name_cs is shown, centred and without its compound drawables,
        // because text2 is hidden.
        if (mIdentifyMode) {
            mText1.setCompoundDrawables(null, null, null, null);
            mText1.setGravity(Gravity.CENTER_HORIZONTAL);
            mText2.setVisibility(View.GONE);
        }
        GestureOverlayView gestureOverlay = (GestureOverlayView)findViewById(R.id.full_screen);
        gestureOverlay.setGestureVisible(false);
        
        
        // Arrows move back or forth. Tapping text1 always speaks sound_cs, while the image and
        // text2 speak the sound chosen by the mode.
        View.OnClickListener btn_listener = new View.OnClickListener() {
            
            public void onClick(View v) {

                if (R.id.bigarrow_next == v.getId()) {
                    loadNextScreen(true);
                }
                else if (R.id.bigarrow_prev == v.getId()) {
                    loadNextScreen(false);
                }
                else if (R.id.text1 == v.getId()) {
                    speakImage(true);
                }
                else {
                    speakImage();
                }
            }
        };
        
		View.OnTouchListener flingListener = new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		};


        findViewById(R.id.bigarrow_next).setOnClickListener(btn_listener);
        findViewById(R.id.bigarrow_prev).setOnClickListener(btn_listener);
        mImage.setOnClickListener(btn_listener);
        mText1.setOnClickListener(btn_listener);
        mText2.setOnClickListener(btn_listener);
        mImage.setOnTouchListener(flingListener);
        findViewById(R.id.full_screen).setOnTouchListener(flingListener);
        findViewById(R.id.bigarrow_next).setOnTouchListener(flingListener);
        findViewById(R.id.bigarrow_prev).setOnTouchListener(flingListener);

        mCurrentLessonIdx = getIntent().getIntExtra("lesson_idx", 0);
        mLesson = GameDefinition.getInstance().getLesson(mCurrentLessonIdx);
		mLessonName = (TextView)findViewById(R.id.lesson_name);
		if (mLessonName != null) {
			mLessonName.setTypeface(mFontAmatic);
			mLessonName.setText(mLesson.name);
		}
                
        mSoundPlayer.playRawFile(getResources().openRawResourceFd(R.raw.invitation_listing));

        mGameJustStarted = true;
        mIsGameStarted = false;
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first card loads on the first focus gain rather than in onCreate; the flag prevents
        // reloading on later focus changes.
        if (hasFocus && !mIsGameStarted) {
            fixLessonNamePosition();
            loadNextScreen(true);
            mIsGameStarted = true;
        }
    }

    protected void speakImage () {
        speakImage(false);
    }

    /**
     * Identify mode or primaryLang selects sound_cs; otherwise sound_en is queued.
     */
    protected void speakImage (boolean primaryLang) {
        mSoundPlayer.enqueueSoundWhichCanBeSkipped((mIdentifyMode || primaryLang)?mCurrentCard.sound_cs:mCurrentCard.sound_en);
    }

    /**
     * Load next screen if forward is true, previous otherwise
     */
    private void loadNextScreen(boolean forward) {
        // Wraps around both ends. Example with 12 cards: forward from 11 gives 12, which resets to
        // 0; back from 0 gives -1, which resets to 11.
        mCurrentCardIdx += forward ? 1 : -1;
        if (mCurrentCardIdx >= mLesson.getCardCount()) mCurrentCardIdx = 0;
        if (mCurrentCardIdx < 0) mCurrentCardIdx = mLesson.getCardCount() - 1;

        // Updated before any animation starts, so a tap during the slide already speaks the new
        // card.
        mCurrentCard = mLesson.getCard(mCurrentCardIdx);
        

        
        // The first call fills the views at once. Later calls defer showCurrentImages to
        // onAnimationEnd, so the old picture slides out before the new content appears.
        if (mGameJustStarted) {
            showCurrentImages();
        	mGameJustStarted = false;
        } else {
        	mSoundPlayer.stopPlayingIfCan();

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), 
                                    forward?R.anim.card_fling_left:R.anim.card_fling_right);
            animation.setAnimationListener(this);
        	mImage.startAnimation(animation);
        }
    }
    
    public void onAnimationEnd(Animation animation) {
    	showCurrentImages();
	}
    
    public void onAnimationRepeat(Animation animation) {}
	public void onAnimationStart(Animation animation) {}

    private void showCurrentImages() {
        // Same sound rule as speakImage() with primaryLang false.
        mSoundPlayer.enqueueSoundWhichCanBeSkipped(mIdentifyMode ? mCurrentCard.sound_cs : mCurrentCard.sound_en);
        mText1.setText(mCurrentCard.name_cs);
        mText2.setText(mCurrentCard.name_en);

        setImageToView(mImage, mCurrentCard.picture);
    }

    @Override
    public void onBackPressed() {
        // Back returns to the game selection screen for the same lesson instead of simply
        // finishing, so that screen reopens on the lesson being browsed.
        Intent i = new Intent(this, GameSelectionActivity.class);
        i.putExtra("lesson_idx", mCurrentLessonIdx);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    GestureDetector mGestureDetector;
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

            // A negative horizontal velocity, a leftward swipe, moves forward; zero or positive
            // moves back. The fling is always reported as consumed.
            if(velocityX<0) {
                loadNextScreen(true);
            } else {
                loadNextScreen(false);
            }

        	return true;
		}
    }
}
