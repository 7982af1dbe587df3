/*
 * Sets up what both games need before their own onCreate code runs: a SerialSoundPlayer over the
 * app's assets and the Amatic font. The player is released in onDestroy, so nothing may use it
 * after that.
 */
package cz.dorvaria.game;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the screens that play a lesson: owns the sound player for the activity's lifetime and
 * shows the card pictures from the assets.
 */
public abstract class GameAbstractActivity extends BaseAbstractActivity {

    protected SerialSoundPlayer mSoundPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any subclass can return early from onCreate, so onDestroy always has a
        // player to release.
        mSoundPlayer = new SerialSoundPlayer(getAssets());
        mFontAmatic = getFont(this, "amatic.ttf");
    }

    @Override
    protected void onDestroy() {
        mSoundPlayer.release();
        super.onDestroy();
    }

    /**
     * Shows the asset picture, or the missing_square placeholder when it cannot be opened.
     */
    protected void setImageToView(ImageView view, String imagefile) {
        // Try-with-resources closes the stream after the bitmap is decoded. A missing or
        // unreadable asset throws IOException, which shows the placeholder instead.
        try (InputStream picture = getAssets().open(imagefile)) {
            view.setImageDrawable(new BitmapDrawable(getResources(), picture));
        } catch (IOException e) {
            view.setImageResource(R.drawable.missing_square);
        }
    }
}
