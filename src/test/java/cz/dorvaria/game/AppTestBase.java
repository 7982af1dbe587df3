/*
 * Base class for the Robolectric tests. setUpHost runs before each test and turns every
 * MediaPlayer data source into a string of its file offset. asset and raw build the same string,
 * so played sounds can be compared with expected ones. Static helpers start activities with a
 * lesson index, drive the main looper, lay out the menu's lesson list and read a row's status icon
 * by comparing bitmaps. mPlayed belongs to the test instance and records sources in the order
 * players asked for their media info.
 */
package cz.dorvaria.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pf.billing.BillingHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Host setup shared by the tests: Robolectric's MediaPlayer gets media info for every sound (each
 * sound "plays" for SOUND_MS) and records what was started; billing answers as it does by default.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    /**
     * Each fake sound lasts this long, so the ten seconds of playAll cover up to 100 sounds in a
     * row.
     */
    static final int SOUND_MS = 100;

    /** Every sound handed to a MediaPlayer, in order, named by its offset in the resources apk. */
    final List<DataSource> mPlayed = new ArrayList<>();

    @Before
    public void setUpHost() {
        // Gives every descriptor-based source a key made of its start offset, the same key asset
        // and raw build, so recorded and expected sources compare equal.
        DataSource.setFileDescriptorTransform((fd, offset) -> String.valueOf(offset));
        // Called once per source a player loads, which is why recording here captures what was
        // played. The 0 is the preparation delay, and SOUND_MS lets idling the looper finish the
        // sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            mPlayed.add(source);
            return new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0);
        });
        // Billing state is set through static calls, so it is set again before every test.
        BillingHelper.setBillingSupported(true);
        BillingHelper.setPurchasesPaid(false);
    }

    static DataSource asset(String path) throws IOException {
        return offsetOf(RuntimeEnvironment.getApplication().getAssets().openFd(path));
    }

    static DataSource raw(int id) throws IOException {
        return offsetOf(RuntimeEnvironment.getApplication().getResources().openRawResourceFd(id));
    }

    private static DataSource offsetOf(AssetFileDescriptor fd) throws IOException {
        // Try-with-resources on an existing variable closes the descriptor once its offset has
        // been read.
        try (fd) {
            return DataSource.toDataSource(String.valueOf(fd.getStartOffset()));
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets every queued sound play to its end. */
    static void playAll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** Starts the main menu as the launcher does and waits until the lessons are listed. */
    static ActivityController<MainMenuActivity> launchMenu() throws InterruptedException {
        ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
        ListView list = menu.get().findViewById(R.id.list_lessons);
        // Polls for the adapter up to 200 times at 10 ms, about two seconds, running the main
        // looper between sleeps so posted work can set it. If the adapter never appears, the test
        // fails later at its own assertions.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        layoutList(menu.get());
        return menu;
    }

    /** Lays the lesson rows out again, as the next frame would. */
    static void layoutList(Activity menu) {
        ListView list = menu.findViewById(R.id.list_lessons);
        // Measured and laid out at a fixed 480 by 2000 pixels so the rows exist as child views. A
        // smaller size would create fewer children, and row would return null for the missing
        // ones.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    /** Loads a game definition as the main menu's loading task does. */
    static void loadDefinition(MainMenuActivity menu, String xml) throws Exception {
        // Needs a live menu to create its inner LoadGameDefinitionTask. The bytes are UTF-8 so
        // Czech letters in the XML survive.
        GameDefinition.getInstance().loadFromXml(new ByteArrayInputStream(xml.getBytes("UTF-8")), menu.new LoadGameDefinitionTask());
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> type, int lessonIdx) {
        return Robolectric.buildActivity(type, new Intent().putExtra("lesson_idx", lessonIdx)).setup();
    }

    static View row(Activity menu, int position) {
        ListView list = menu.findViewById(R.id.list_lessons);
        // getChildAt counts from the first visible row, so the list position is shifted by
        // getFirstVisiblePosition.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Whether the view shows the picture of that drawable resource. */
    static boolean shows(ImageView view, int drawable) {
        // Expects a BitmapDrawable. sameAs compares size, configuration and pixels with the
        // freshly decoded resource.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return shown.sameAs(BitmapFactory.decodeResource(view.getResources(), drawable));
    }

    /** The status icon of a lesson row, as the name of the drawable that it shows. */
    static String status(Activity menu, int position) {
        ImageView status = row(menu, position).findViewById(R.id.lesson_status);
        // names and ids are parallel arrays; the first icon that matches wins, and unknown means
        // none matched.
        String[] names = {"status_locked", "status_0star", "status_1star", "status_2star", "status_3star"};
        int[] ids = {R.drawable.status_locked, R.drawable.status_0star, R.drawable.status_1star, R.drawable.status_2star, R.drawable.status_3star};
        for (int i = 0; i < ids.length; i++) {
            if (shows(status, ids[i])) {
                return names[i];
            }
        }
        return "unknown";
    }

    static void assertStatuses(Activity menu, String... expected) {
        // Checks only as many rows as expected names are given.
        for (int i = 0; i < expected.length; i++) {
            assertEquals("lesson " + i, expected[i], status(menu, i));
        }
    }
}
