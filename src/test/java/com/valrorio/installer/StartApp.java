/*
 * Starts whichever activity the manifest marks as launcher, lays its window out at 1080 by 1920,
 * prints each text found on it and saves a PNG of the drawn screen under target. It asserts only
 * that "Sign in" appears among the texts. Native graphics mode is set so that drawing produces
 * real pixels in the saved picture.
 */
package com.valrorio.installer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;



import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would: the manifest's launcher activity, against the install-manager
 * stand-in. Prints the texts the screen shows and saves a picture of it to target/start.png.
 * Run it alone with: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Asks the package manager for MAIN/LAUNCHER activities of this app's package only.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Takes the first match and loads its class by name, so the test follows the manifest
        // rather than a fixed activity class.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().visible().get();

        View screen = activity.getWindow().getDecorView();
        // Measuring and laying out by hand gives every view a size before its texts are read and
        // it is drawn; without this the views would have no size and the drawing would show
        // nothing.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        String texts = String.join("\n  ", texts(screen, true));
        System.out.println("Screen of " + launcher.getSimpleName() + ":\n  " + texts);

        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Draws the whole window into an ARGB bitmap of the same size as the layout.
        screen.draw(new Canvas(picture));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
        // The printed texts are joined into one string, so this checks that "Sign in" appears in
        // any of them.
        assertTrue(texts.contains("Sign in"));
    }
}
