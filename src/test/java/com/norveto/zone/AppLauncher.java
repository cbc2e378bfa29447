/*
 * Starts the app the way the launcher would, under Robolectric. It looks up the first
 * MAIN/LAUNCHER activity of the app's own package and builds it through create and resume. When
 * the product property is set, it taps that row and builds the activity the tap starts. After the
 * main looper is idled, it draws the window's decor view into a bitmap, writes it as PNG, and
 * walks the view tree to print the visible texts. Native graphics mode makes the drawing produce
 * real pixels.
 */
package com.norveto.zone;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norveto.zone.support.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The host's part of the start (README): starts the device stand-in, then the app as Android starts it (the
 * Application from the manifest, then the MAIN/LAUNCHER activity); with -Dproduct=N it taps product row N.
 * Saves a screenshot (-Dscreenshot, default target/screen.png) and prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Devices.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only activities of the app's own package are queried, and the first match is taken.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Activity screen = Robolectric.buildActivity(activityClass(main), main).setup().get();
        String product = System.getProperty("product", "");
        if (!product.isEmpty()) {
            ListView list = screen.findViewById(R.id.list_product);
            // The property counts from 1, so -Dproduct=3 taps position 2.
            int row = Integer.parseInt(product) - 1;
            // The row's view is made from the adapter, since the list may have no laid-out
            // children yet.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            Intent next = shadowOf(screen).getNextStartedActivity();
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
        // Runs posted work so the screen is drawn with its settled content.
        shadowOf(getMainLooper()).idle();
        View decor = screen.getWindow().getDecorView();
        // The 360 by 640 dp screen at xhdpi, density 2.0, gives a 720 by 1280 px window and so a
        // bitmap of that size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot", "target/screen.png")).getAbsoluteFile();
        // Creates the target folder first, so a fresh default path such as target/ does not make
        // the write fail.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + screen.getClass().getName() + ", screenshot: " + png);
        printTexts(decor);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void printTexts(View view) {
        // Invisible and gone views, and everything under them, are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
