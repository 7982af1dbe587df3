/*
 * A single test that prints every lesson row and renders the menu off-screen; it asserts nothing,
 * so it fails only on an exception such as a missing target folder.
 */
package cz.dorvaria.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as the launcher would: the main menu loads the lessons, each
 * row is printed as the screen shows it, and the screen is saved to target/mainmenu.png.
 * Run it with: mvn test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainMenuActivity menu = launchMenu().get();
        ListView list = menu.findViewById(R.id.list_lessons);
        for (int i = 0; i < list.getCount(); i++) {
            TextView name = row(menu, i).findViewById(R.id.lesson_name);
            System.out.println("lesson " + (i + 1) + ": " + name.getText() + " [" + status(menu, i) + "]");
        }
        View screen = menu.getWindow().getDecorView();
        // EXACTLY forces a 480 by 800 size whatever the content wants; measure and then layout
        // must both run before draw, or the view has no size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // try-with-resources closes the file even if compress throws; PNG is lossless, so the
        // quality 100 is ignored.
        try (FileOutputStream out = new FileOutputStream("target/mainmenu.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/mainmenu.png");
    }
}
