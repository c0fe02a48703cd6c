package com.privomex.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privomex.device.HeatingDevice;
import com.privomex.portal.Portal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as Android starts it, here under Robolectric: the portal stand-in on 127.0.0.1 at
 * its setting's port, the device stand-in in reach, then the launcher intent. It lets the splash
 * screen route on its own, then writes a picture of the screen reached and prints its texts.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Portal portal = Portal.fromFiles("stubs/portal/portal.properties");
        int port = portal.start(Integer.parseInt(System.getProperty("portal.port", portal.settings().getProperty("port"))));
        Host.pointPortalAt("http://127.0.0.1:" + port);
        new HeatingDevice("LUX DRAGON", "C8:FD:19:00:00:01", Host.startBleService()).bringIntoReach();

        Activity splash = Host.launch();
        Host.idle(100);
        Activity screen = Host.follow(splash);
        for (int i = 0; i < 40; i++) {
            Host.idle(50);
            Thread.sleep(25);
        }

        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/start/" + screen.getClass().getSimpleName() + ".png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + screen.getClass().getName());
        printTexts(root);
        System.out.println("Picture: " + png);
        portal.stop();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
