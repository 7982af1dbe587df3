/*
 * Robolectric tests of the main menu, each starting from launchMenu and checking only what the
 * screen, the started intents, dialogs, toasts and saved preferences show. Purchases go through
 * the BillingHelper stub, whose static switches decide whether a purchase is possible and whether
 * it comes back paid. Billing answers reach the menu as handler messages, so tests call idle
 * before asserting and layoutList before reading row statuses again. Persistence is proven by
 * destroying the controller and launching a fresh menu that must show the same state.
 */
package cz.dorvaria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pf.billing.BillingHelper;
import com.pf.billing.BillingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainMenuActivityTest extends AppTestBase {

    /**
     * Seven lessons, six free at zero stars and the seventh locked; the loading image must sit at
     * 10000, the top of a drawable's 0 to 10000 level range, and the ad is shown while the game is
     * locked.
     */
    @Test
    public void listsLessonsWithFreeAndLockedStatus() throws Exception {
        MainMenuActivity menu = launchMenu().get();
        ListView list = menu.findViewById(R.id.list_lessons);
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("ANIMALS", ((TextView) row(menu, 0).findViewById(R.id.lesson_name)).getText().toString());
        assertStatuses(menu, "status_0star", "status_0star", "status_0star", "status_0star", "status_0star", "status_0star", "status_locked");
        assertEquals(10000, ((ImageView) menu.findViewById(R.id.loading_progress)).getDrawable().getLevel());
        assertNotNull(menu.findViewById(R.id.ad));
    }

    /**
     * Only the last played source is compared, so sounds played earlier on launch don't affect the
     * result.
     */
    @Test
    public void speakerPlaysTheLessonSound() throws Exception {
        MainMenuActivity menu = launchMenu().get();
        row(menu, 1).findViewById(R.id.lesson_speak).performClick();
        assertEquals(asset("snd/lsn/colours.mp3"), mPlayed.get(mPlayed.size() - 1));
    }

    /**
     * The clicked position becomes the LESSON_IDX extra; the -1 default makes a missing extra fail
     * instead of reading as lesson 0.
     */
    @Test
    public void unlockedLessonOpensItsSelection() throws Exception {
        MainMenuActivity menu = launchMenu().get();
        ListView list = menu.findViewById(R.id.list_lessons);
        list.performItemClick(row(menu, 2), 2, 0);
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameSelectionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra(MainMenuActivity.LESSON_IDX, -1));
    }

    /**
     * The stub answers every purchase as canceled by default, so after the positive button the
     * product id is recorded but row 6 stays locked and the ad stays.
     */
    @Test
    public void lockedLessonAsksToBuyAndStaysLockedWhenUnpaid() throws Exception {
        MainMenuActivity menu = launchMenu().get();
        ListView list = menu.findViewById(R.id.list_lessons);
        list.performItemClick(row(menu, 6), 6, 0);
        assertNull(shadowOf(menu).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.buy_lessons), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("game_unlock", BillingHelper.latestPurchase.productId);
        layoutList(menu);
        assertEquals("status_locked", status(menu, 6));
        assertNotNull(menu.findViewById(R.id.ad));

        // With billing unsupported the same click gives the cant_buy message instead of the buy
        // offer.
        BillingHelper.setBillingSupported(false);
        list.performItemClick(row(menu, 6), 6, 0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.cant_buy), shadowOf(dialog).getMessage().toString());
    }

    /**
     * setPurchasesPaid makes the stub return a purchased transaction, which must unlock row 6,
     * remove the ad and survive a full destroy and relaunch.
     */
    @Test
    public void paidPurchaseUnlocksEverythingForGood() throws Exception {
        ActivityController<MainMenuActivity> controller = launchMenu();
        MainMenuActivity menu = controller.get();
        BillingHelper.setPurchasesPaid(true);
        ((ListView) menu.findViewById(R.id.list_lessons)).performItemClick(row(menu, 6), 6, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(menu.getString(R.string.lessons_unlocked), ShadowToast.getTextOfLatestToast());
        layoutList(menu);
        assertEquals("status_0star", status(menu, 6));
        assertNull(menu.findViewById(R.id.ad));

        controller.pause().stop().destroy();
        menu = launchMenu().get();
        assertEquals("status_0star", status(menu, 6));
        assertNull(menu.findViewById(R.id.ad));
    }

    /**
     * Creating the service makes the stub send message 1; the flag is read from the activity's own
     * preferences, mode 0 being MODE_PRIVATE.
     */
    @Test
    public void billingServiceAsksToRestoreAndRestoreIsRecorded() throws Exception {
        MainMenuActivity menu = launchMenu().get();
        Robolectric.setupService(BillingService.class);
        idle();
        assertTrue(menu.getPreferences(0).getBoolean("licenseChecked", false));
    }

    /**
     * The manifest meta-data is changed before launch, so the menu sees adverts off at creation;
     * this assumes the manifest already has a meta-data bundle, else putBoolean throws.
     */
    @Test
    public void bannerIsRemovedWhenAdvertsAreOff() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putBoolean("adverts", false);
        assertNull(launchMenu().get().findViewById(R.id.ad));
    }

    /**
     * Trace: lesson 0 gets 2 and then 1, and the lower 1 is ignored; lesson 1 gets 3; lesson 2 is
     * untouched. Both the restarted and the relaunched menu must show 2, 3 and 0 stars.
     */
    @Test
    public void bestScoreOnlyRisesAndShowsAsStars() throws Exception {
        ActivityController<MainMenuActivity> controller = launchMenu();
        MainMenuActivity.saveScoreIfBetterThanCurrent(0, 2);
        MainMenuActivity.saveScoreIfBetterThanCurrent(0, 1);
        MainMenuActivity.saveScoreIfBetterThanCurrent(1, 3);
        controller.pause().stop().restart().start().resume();
        layoutList(controller.get());
        assertStatuses(controller.get(), "status_2star", "status_3star", "status_0star");

        controller.pause().stop().destroy();
        assertStatuses(launchMenu().get(), "status_2star", "status_3star", "status_0star");
    }

    /**
     * Called before any menu exists, with only the application context, so the unlock must be
     * stored and picked up when the menu loads.
     */
    @Test
    public void forceUnlockGameUnlocksAtTheNextLoad() throws Exception {
        MainMenuActivity.forceUnlockGame(RuntimeEnvironment.getApplication());
        MainMenuActivity menu = launchMenu().get();
        assertEquals("status_0star", status(menu, 6));
        assertNull(menu.findViewById(R.id.ad));
    }
}
