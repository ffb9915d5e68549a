/*
 * Launches the app as Android would and records what appears. It brings AppHost up, then creates,
 * resumes and makes visible ADMainActivity on a fixed 360x640 dp mdpi screen with native graphics.
 * It runs the app for 2000 ms, draws the decor view into a bitmap saved as target/start.png, and
 * prints the class name and every visible non-empty text. Start.main runs it via JUnitCore.
 */
package com.cynovia.spinningbike;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start as Android does it (ADApplication, then the launcher ADMainActivity), with the
 * stand-in servers and devices up: writes target/start.png and prints the texts on screen. Not a
 * *Test class: surefire skips it; Start.main runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "en-rGB-w360dp-h640dp-mdpi")
public class StartProgram {
    @Test
    public void launch() throws Exception {
        AppHost.up();
        // visible() attaches and lays out the window, so the decor view has a nonzero size;
        // createBitmap rejects a zero width or height.
        Activity a = Robolectric.buildActivity(ADMainActivity.class).setup().visible().get();
        // Lets work posted during startup run before the picture is taken.
        AppHost.run(2000);
        View decor = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File("target/start.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        List<String> texts = new ArrayList<>();
        collect(decor, texts);
        System.out.println("START: " + a.getClass().getSimpleName() + " on screen, picture in " + out);
        System.out.println("START: texts on screen: " + texts);
        AppHost.down();
    }

    /**
     * Walks the tree depth-first in child order, skipping a view and its whole subtree when it is
     * INVISIBLE or GONE, and skipping empty texts.
     */
    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
