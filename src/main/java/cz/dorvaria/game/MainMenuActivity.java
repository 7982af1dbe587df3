/*
 * Main menu that shows the list of lessons once a game definition has been loaded from a raw XML
 * resource by a background task, with each lesson marked by its stored score and lock state.
 * Tapping an unlocked lesson opens the game selection screen with the lesson's index. Tapping a
 * locked lesson offers an in-app purchase. The purchase result comes back as a Handler message,
 * which stores the unlock flag, unlocks every lesson and removes the ad banner. Scores and flags
 * live in preferences held in a static field set in onCreate, so the static score saver works only
 * after onCreate has run.
 */
package cz.dorvaria.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.pf.billing.BillingHelper;
import com.pf.billing.BillingService;

import java.io.IOException;
import java.io.InputStream;

public class MainMenuActivity extends Activity {

    private static final String TAG = "IdentifyGame.MainMenuActivity";

    public static final String FONT_FREESANS = "freesans.otf";
    public static final String FONT_LONDRINA = "londrinasolid.ttf";

    /**
     * Intent extra key carrying the tapped lesson's list position, which is also its index in the
     * game definition.
     */
    public static final String LESSON_IDX = "lesson_idx";

    /**
     * A score's preference key is this prefix plus the lesson id, so lesson id 7 is stored under
     * "score_7".
     */
    private static final String SCORE_PREFIX = "score_";
    /**
     * Key of the unlock flag. It is read in onCreate and after loading, and written when a
     * purchase completes or by forceUnlockGame.
     */
    private static final String GAME_UNLOCKED = "soundsEnabled";
    /**
     * Set when billing message 2 arrives. While it is unset, each message 1 asks billing to
     * restore earlier transactions.
     */
    private static final String LICENSE_CHECKED = "licenseChecked";

    private AudioManager mAudioManager;

    /**
     * Static so that saveScoreIfBetterThanCurrent can write scores without an activity reference.
     * It is null until onCreate assigns it.
     */
    private static SharedPreferences mPreferences;
    private MediaPlayer mMediaPlayer;
    private ListView mListView;
    /**
     * Assigned when the list adapter is built after loading. Rows inflated while it is null keep
     * the layout's default typeface.
     */
    private Typeface mFont = null;
    /**
     * Copied from preferences in onPostExecute and set to true by the purchase handler, which uses
     * it to unlock only once.
     */
    private boolean mGameUnlocked;
    /**
     * Taken from the game definition after loading. When true, rows show the lesson name,
     * otherwise its description.
     */
    private boolean mIdentifyMode;

    private static final String PRODUCT_UNLOCK = "game_unlock";

    /**
     * Removes the ad view from whichever of the two known container layouts this layout contains.
     * A container that isn't found is skipped.
     */
    private void hideBanner() {
        ViewGroup linearLayout = (ViewGroup) this.findViewById(R.id.LinearLayout1);
        if (linearLayout != null) {
            linearLayout.removeView(this.findViewById(R.id.ad));
        }
        ViewGroup frameLayout = (ViewGroup) this.findViewById(R.id.FrameLayout1);
        if (frameLayout != null) {
            frameLayout.removeView(this.findViewById(R.id.ad));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainmenu);
        this.mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        this.mListView = (ListView) findViewById(R.id.list_lessons);
        this.mListView.setOnItemClickListener(new LessonClickListener());
        
        // The "adverts" manifest meta-data value decides whether the banner stays. A missing
        // bundle or key throws inside the try and is ignored, which leaves the banner shown.
        try {
            ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Boolean adverts = (Boolean)ai.metaData.get("adverts");
            if (!adverts) {
                this.hideBanner();
            }
        } catch (Exception e) {
        }
        // Mode 0 gives the preferences private to this activity, which hold the scores and flags.
        MainMenuActivity.mPreferences = this.getPreferences(0);
        if (MainMenuActivity.mPreferences.getBoolean(GAME_UNLOCKED, false)) {
            this.hideBanner();
        }

        // Registers the handler for billing result messages before starting the billing service.
        // The loading task then runs, and its onPreExecute hides the list until the lessons are
        // ready.
        BillingHelper.setCompletedHandler(mTransactionHandler);
        startService(new Intent(this, BillingService.class));
        new LoadGameDefinitionTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new player is made on every resume and released in onStop, or here when a pause
        // without a stop left one. Speaker clicks depend on one existing.
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.release();
        }
        this.mMediaPlayer = new MediaPlayer();
        this.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Redraws the rows so a score saved while a game screen was open shows when the user
        // returns.
        ListAdapter ad = this.mListView.getAdapter();
        if (ad != null && ad instanceof LessonsListAdapter) {
            ((LessonsListAdapter)ad).notifyDataSetChanged();
        }
        // Shows the list again after onStop hid it.
        this.mListView.setVisibility(View.VISIBLE);        
    }

    /**
     * The positive button requests purchase of the unlock product. The result arrives later
     * through mTransactionHandler, not here.
     */
    public void showUnlockDialog() {
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.buy_lessons_title);
        alertDialog.setMessage(getString(R.string.buy_lessons));
        alertDialog.setIcon(R.drawable.ic_launcher);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BillingHelper.requestPurchase(MainMenuActivity.this, MainMenuActivity.PRODUCT_UNLOCK);
            }

        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), (DialogInterface.OnClickListener) null);
        alertDialog.show();
    }

    /**
     * Shown instead of the purchase offer when the billing helper reports that billing isn't
     * supported.
     */
    public void showCantUnlockDialog() {
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.error);
        alertDialog.setMessage(getString(R.string.cant_buy));
        alertDialog.setIcon(R.drawable.ic_launcher);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", (DialogInterface.OnClickListener) null);
        alertDialog.show();
    }    
    
    private final class LessonClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter maps each position straight to a lesson index, so the clicked position
            // selects the same lesson here and in the started screen.
            Lesson lesson = GameDefinition.getInstance().getLesson(position);
            if (lesson.locked) {
                if (BillingHelper.isBillingSupported()) {
                    MainMenuActivity.this.showUnlockDialog();
                } else {
                    Log.i(TAG, "Can't purchase on this device");
                    MainMenuActivity.this.showCantUnlockDialog();
                }
            } else {
                Intent i = new Intent(MainMenuActivity.this, GameSelectionActivity.class);
                i.putExtra(LESSON_IDX, position);
                MainMenuActivity.this.startActivity(i);
            }
        }
    }

    /**
     * Row n shows lesson n of the game definition. The status icons are decoded once in the
     * constructor and shared by every row.
     */
    private final class LessonsListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private Bitmap mLockedIcon;
        private Bitmap mScore0Icon;
        private Bitmap mScore1Icon;
        private Bitmap mScore2Icon;
        private Bitmap mScore3Icon;

        private Resources mResources;
        private AssetManager mAM;

        /**
         * Holds a row's child views in the row's tag, so a recycled row skips the view lookups.
         */
        class ViewHolder {
            TextView name;
            ImageView image;
            ImageView status;
            ImageView speaker;
        }

        public LessonsListAdapter(Context context) {
            super();
            this.mInflater = LayoutInflater.from(context);
            this.mScore0Icon = BitmapFactory.decodeResource(context.getResources(),R.drawable.status_0star);
            this.mScore1Icon = BitmapFactory.decodeResource(context.getResources(),R.drawable.status_1star);
            this.mScore2Icon = BitmapFactory.decodeResource(context.getResources(),R.drawable.status_2star);
            this.mScore3Icon = BitmapFactory.decodeResource(context.getResources(),R.drawable.status_3star);
            this.mLockedIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.status_locked);
            this.mResources = context.getResources();
            this.mAM = context.getAssets();
            
            // Loads the list font into the activity's field. getView applies it only to newly
            // inflated rows.
            MainMenuActivity.this.mFont = MainMenuActivity.getFont(context, MainMenuActivity.FONT_LONDRINA);
        }

        @Override
        public int getCount() {
            return GameDefinition.getInstance().getLessonCount();
        }

        @Override
        public Object getItem(int position) {
            return GameDefinition.getInstance().getLesson(position);
        }

        @Override
        public long getItemId(int position) {
            return GameDefinition.getInstance().getLesson(position).id;
        }

        /**
         * One listener shared by all rows. It finds the row from the clicked speaker's parent view
         * and plays that lesson's sound file from the assets through the activity's shared player.
         */
        private View.OnClickListener mOnSpeakerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = MainMenuActivity.this.mListView.getPositionForView((View) v.getParent());
                AssetFileDescriptor snd_fd = null;
                try {
                    // Reset first, so a sound that is already playing or loaded can be replaced by
                    // the new one.
                    MainMenuActivity.this.mMediaPlayer.reset();
                    snd_fd = MainMenuActivity.this.getAssets().openFd(
                            GameDefinition.getInstance().getLesson(position).sound);
                    MainMenuActivity.this.mMediaPlayer.setDataSource(snd_fd.getFileDescriptor(),
                            snd_fd.getStartOffset(), snd_fd.getLength());
                    MainMenuActivity.this.mMediaPlayer.prepare();
                    MainMenuActivity.this.mMediaPlayer.start();
                    // The descriptor is closed after start, or below when the sound fails to load.
                    snd_fd.close();
                } catch (IOException e) {
                    // zadna zvukova stopa -> nepustime nic
                    if (snd_fd != null) {
                        try { snd_fd.close(); } catch (IOException ignored) { }
                    }
                }
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.li_game, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.lesson_name);
                if (MainMenuActivity.this.mFont != null) {
                    holder.name.setTypeface(MainMenuActivity.this.mFont);
                }
                holder.image = (ImageView) convertView.findViewById(R.id.lesson_image);
                holder.speaker = (ImageView) convertView.findViewById(R.id.lesson_speak);
                holder.status = (ImageView) convertView.findViewById(R.id.lesson_status);
                holder.speaker.setOnClickListener(this.mOnSpeakerClickListener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Lesson lesson = GameDefinition.getInstance().getLesson(position);
            // A locked lesson always shows the lock. Otherwise scores 0, 1 and 2 each pick their
            // own icon, and any other score shows three stars.
            holder.status.setImageBitmap(lesson.locked ? this.mLockedIcon
                        : (lesson.score == 0 ? this.mScore0Icon
                            : (lesson.score == 1 ? this.mScore1Icon
                                : (lesson.score == 2 ? this.mScore2Icon : this.mScore3Icon))));
            holder.name.setText(MainMenuActivity.this.mIdentifyMode ? lesson.name.toUpperCase() : lesson.description.toUpperCase());
            // The picture is decoded from the assets again on each getView call and the stream is
            // closed afterwards. An unreadable path shows a placeholder instead.
            try (InputStream picture = mAM.open(lesson.picture)) {
                holder.image.setImageDrawable(new BitmapDrawable(mResources, picture));
            } catch (IOException e) {
                holder.image.setImageResource(R.drawable.missing_square);
            }
            return convertView;
        }
    }

    @Override
    protected void onStop() {
        // Releases the player made in onResume. Speaker clicks rely on onResume having made a new
        // one.
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
        }
        this.mListView.setVisibility(View.GONE);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        BillingHelper.stopService();
        super.onDestroy();
    }

    /**
     * Keeps the best score in memory and preferences. For example, with a stored 1, a new 2 sets
     * the lesson to 2 and writes "score_<id>"=2, while a new 1 or 0 changes nothing. It needs the
     * definition loaded and onCreate run.
     */
    public static void saveScoreIfBetterThanCurrent(int lesson_idx, int score) {
        Lesson lesson = GameDefinition.getInstance().getLesson(lesson_idx);
        if (score > lesson.score) {
            lesson.score = score;
            MainMenuActivity.mPreferences.edit().putInt(SCORE_PREFIX + lesson.id, score).commit();
        }
    }

    /**
     * Volume keys adjust the music stream, the one the speaker player uses, even when nothing is
     * playing, and show the system volume panel.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                this.mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                this.mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    protected static Typeface getFont(Context context, String font) {
        return Typeface.createFromAsset(context.getAssets(), font);
    }

    /**
     * Sets the unlock flag in the shared preferences file named after this class's full name and
     * commits it at once.
     */
    public static void forceUnlockGame(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MainMenuActivity.class.getName(),
                Context.MODE_PRIVATE);
        if (prefs != null) {
            prefs.edit().putBoolean(GAME_UNLOCKED, true).commit();
        }
    }

    /**
     * Loads the game definition off the main thread. It then restores the stored scores and unlock
     * state and shows the lesson list.
     */
    class LoadGameDefinitionTask extends AsyncTask<Void,Double,Void> {

        @Override
        protected void onPreExecute() {
            MainMenuActivity.this.mListView.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Log.i(TAG, "Loading game XML");
                // Passes this task so the loader can report progress through moveProgress. Any
                // failure is only logged, and onPostExecute still runs with whatever the
                // definition holds.
                GameDefinition.getInstance().loadFromXml(MainMenuActivity.this.getResources().openRawResource(R.raw.game_definition),this);
                Log.i(TAG, "Game XML loaded OK");
            } catch (Exception e) {
                Log.e(TAG, "Cannot load game XML definition!", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            MainMenuActivity.this.mIdentifyMode = GameDefinition.getInstance().isIdentifyMode();
            // If the game is unlocked, every lesson's lock is cleared. Otherwise each lesson keeps
            // the lock state it got from the definition.
            MainMenuActivity.this.mGameUnlocked = MainMenuActivity.mPreferences.getBoolean(GAME_UNLOCKED, false);
            Log.i(TAG, "Game is " + (MainMenuActivity.this.mGameUnlocked ? "UNLOCKED" : "LOCKED"));
            for (Lesson lesson : GameDefinition.getInstance().getLessons()) {
                // A lesson without a stored score starts at 0.
                lesson.score = MainMenuActivity.mPreferences.getInt(SCORE_PREFIX + lesson.id, 0);
                if (MainMenuActivity.this.mGameUnlocked) {
                    lesson.locked = false;
                }
            }
            
            // Reveals the header and moves the splash switcher on to its next child, replacing the
            // loading view.
            MainMenuActivity.this.findViewById(R.id.header).setVisibility(View.VISIBLE);
            ((ViewSwitcher)MainMenuActivity.this.findViewById(R.id.splash_switcher)).showNext();
            MainMenuActivity.this.mListView.setAdapter(new LessonsListAdapter(MainMenuActivity.this));
            MainMenuActivity.this.mListView.setVisibility(View.VISIBLE);
        }
        
        /**
         * Public entry so the loader can publish progress while running on the background thread,
         * since publishProgress itself is protected.
         */
        public void moveProgress(double percent) {
            this.publishProgress(percent);
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            ImageView img = ((ImageView) MainMenuActivity.this.findViewById(R.id.loading_progress));
            // The percentage is truncated before scaling to the drawable level range 0 to 10000.
            // For example, 42.7 becomes 42 and then level 4200.
            img.setImageLevel(((int) values[0].doubleValue()) * 100);
        }
    }

    /**
     * Created with the activity on the main thread, so billing messages are handled there. Code 0
     * reports a finished purchase, 1 asks for a transaction restore, 2 records that the restore
     * was done, and other codes are ignored.
     */
    public Handler mTransactionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          if (msg.what == 0) {
              Log.i(TAG, "Transaction complete");
              Log.i(TAG, "Transaction status: "+BillingHelper.latestPurchase.purchaseState);
              Log.i(TAG, "Item purchased is: "+BillingHelper.latestPurchase.productId);
              // Acts only once and only for a completed purchase. It then stores the flag, unlocks
              // all lessons in memory, drops the banner and redraws the rows.
              if (!MainMenuActivity.this.mGameUnlocked && BillingHelper.latestPurchase.isPurchased()) {
                  Log.i(TAG, "Unlocking the game...");
                  Toast.makeText(MainMenuActivity.this, getString(R.string.lessons_unlocked), Toast.LENGTH_LONG).show();
                  MainMenuActivity.mPreferences.edit().putBoolean(GAME_UNLOCKED, true).commit();
                  MainMenuActivity.this.mGameUnlocked = true;
                  for (Lesson lesson : GameDefinition.getInstance().getLessons()) {
                      lesson.locked = false;
                  }
                  MainMenuActivity.this.hideBanner();
                  ListAdapter ad = MainMenuActivity.this.mListView.getAdapter();
                  if (ad != null && ad instanceof LessonsListAdapter) {
                      ((LessonsListAdapter)ad).notifyDataSetChanged();
                  }
              }
          } else if (msg.what == 1) {
              if (!MainMenuActivity.mPreferences.getBoolean(LICENSE_CHECKED, false)) {
                  BillingHelper.restoreTransactionInformation();
              }
          } else if (msg.what == 2) {
              MainMenuActivity.mPreferences.edit().putBoolean(LICENSE_CHECKED, true).commit();
          }
        }
      };    
}
