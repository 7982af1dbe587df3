/*
 * Gives the lesson screens their shared fields and two helpers. A subclass fills in the font, the
 * lesson name view and the header image, calls forceKeepScreenOrientation in onCreate, and calls
 * fixLessonNamePosition once the views have been laid out. The font lookup is handed on to
 * MainMenuActivity, so every screen loads fonts the same way.
 */
package cz.dorvaria.game;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Common base of the lesson screens: the lesson name drawn over the header image in the Amatic
 * font, and the screen orientation kept for the whole screen.
 */
public abstract class BaseAbstractActivity extends Activity {

    protected Typeface mFontAmatic;
    protected TextView mLessonName;
    protected ImageView mHeaderImage;
    /**
     * Set once the screen has done its first-focus work, so it is not repeated on later focus.
     */
    protected boolean mIsGameStarted;

    /**
     * Passes straight through to MainMenuActivity.getFont, so subclasses need not know where fonts
     * come from.
     */
    protected static Typeface getFont(Context context, String font) {
        return MainMenuActivity.getFont(context, font);
    }

    /**
     * Keeps the orientation that the screen has now, so a rotation does not restart the game.
     */
    protected void forceKeepScreenOrientation() {
        // Only landscape maps to landscape. Every other configuration value, such as square or
        // undefined, locks the screen to portrait.
        setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Centres the lesson name over the header image; must run after layout. Does nothing when
     * the screen has either of them missing.
     */
    protected void fixLessonNamePosition() {
        if (mLessonName == null || mHeaderImage == null) {
            return;
        }
        int[] image = new int[2];
        int[] name = new int[2];
        mHeaderImage.getLocationInWindow(image);
        mLessonName.getLocationInWindow(name);
        // The gap between the two window positions is added to the current translation, so a
        // second call keeps the name centred instead of moving it further. Example: image at x=0
        // with width 400, name at x=30 with width 100, translation 0. That gives 0+0-30+150 = 120,
        // which puts the name's left edge at 150, centred over the image.
        mLessonName.setTranslationX(mLessonName.getTranslationX() + image[0] - name[0]
                + (mHeaderImage.getWidth() - mLessonName.getWidth()) / 2f);
        mLessonName.setTranslationY(mLessonName.getTranslationY() + image[1] - name[1]
                + (mHeaderImage.getHeight() - mLessonName.getHeight()) / 2f);
    }
}
