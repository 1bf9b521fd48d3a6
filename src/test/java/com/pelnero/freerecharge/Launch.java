/*
 * Unlike the other test classes it asserts nothing. It waits for the first real screen, reports
 * the screen, the action bar and the drawer header as text, and draws the whole window into a PNG.
 */
package com.pelnero.freerecharge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.pelnero.freerecharge.fragments.SplashFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start (README): plays the host's part, starts MainActivity as the launcher would on the
 * device -Ddevice=... and, once the splash has moved on, prints the screen shown and saves its
 * picture to target/screen.png. Run it with `mvn -q test -Dtest=Launch`; plain `mvn test` leaves
 * it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTest {

    @Test
    public void launch() throws Exception {
        // The id comes from -Ddevice, with launch-device as the fixed default, so repeated runs
        // see the same rows on the server.
        final MainActivity activity = start(System.getProperty("device", "launch-device"));
        final TextView name = (TextView) activity.findViewById(R.id.user_name);
        final TextView total = (TextView) activity.findViewById(R.id.user_payout);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold, because leaving the splash does not by itself mean the header's
                // total has been filled in.
                return !(shown(activity) instanceof SplashFragment) && total.getText().length() > 0;
            }
        });
        System.out.println("Screen: " + shown(activity).getClass().getSimpleName());
        System.out.println("Action bar: " + (activity.getSupportActionBar().isShowing() ? "shown" : "hidden")
                + ", title \"" + activity.getSupportActionBar().getTitle() + "\"");
        System.out.println("Drawer header: \"" + name.getText() + "\", \"" + total.getText() + "\"");
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and native graphics mode is what makes
        // draw produce real pixels here.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        // PNG is lossless and ignores the quality value of 100. The target directory must already
        // exist, as it does under Maven.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: target/screen.png");
    }
}
