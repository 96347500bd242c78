/*
 * Builds the activity that the package manager's launch intent names and runs it through setup, so
 * it is created, started and resumed in Robolectric. It then walks the decor view to print the
 * title and each shown, non-empty text, and draws the same view into an ARGB bitmap saved as a PNG
 * under target/screens. The native graphics mode lets the drawing produce real pixels, and the
 * qualifiers fix a 360 by 640 dp screen at xhdpi.
 */
package com.mivorio.dev672710.app690303;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens the launcher activity that the manifest names in Robolectric, the app's host
 * here, prints what its screen shows and draws it to target/screens/. Run it with
 * mvn -B test -Dtest=AppLauncher (surefire's default includes skip it in the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // Loaded reflectively from the launch intent, so whatever activity the manifest names is
        // the one built.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Screen: " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Sized from the decor view as setup laid it out; a zero width or height would make
        // createBitmap throw.
        Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        // Named after the activity class, so a later run overwrites the same file.
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn to " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown skips texts inside hidden or gone branches, such as a collapsed ad area;
        // children are then visited depth first in order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
