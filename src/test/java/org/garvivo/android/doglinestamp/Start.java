/*
 * Runs one activity inside Robolectric as a single test and reports what it shows. main runs the
 * test through JUnitCore, so it can be launched as a plain program, and turns the result into an
 * exit code. The test resolves the intent, builds and sets up the activity, and drains the main
 * looper. It then renders the window's decor view to a PNG and walks the view tree for visible
 * text, and walks a dialog too if one is still showing.
 */
package org.garvivo.android.doglinestamp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start, not a test: Robolectric is the app's host. Starts the launcher activity
 * (or the activity named by -Dstart) as the launcher would, writes target/NAME.png of its
 * window, and prints the texts that show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static void main(String[] args) {
        // JUnitCore honours the RobolectricTestRunner annotation, so the Android environment is
        // set up as in a normal test run.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            // Each failure's stack trace goes to standard error.
            System.err.println(failure.getTrace());
        }
        // Exit code 0 on success and 1 on any failure, so scripts can tell the two apart.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The empty default means the launcher intent. A name with a dot is taken as a full class
        // name, and a bare name such as MainActivity is looked up under the package's ui.activity
        // subpackage.
        String name = System.getProperty("start", "");
        Intent intent = name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, name.contains(".") ? name
                        : context.getPackageName() + ".ui.activity." + name);
        // The class comes from the resolved intent's component, so in the launcher case it is the
        // activity the manifest names.
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Idling runs whatever the activity posted during setup before the screen is captured.
        shadowOf(Looper.getMainLooper()).idle();

        // The path is relative to the working directory, so a target directory must exist there or
        // FileOutputStream throws.
        String file = "target/" + cls.getSimpleName() + ".png";
        write(activity.getWindow().getDecorView(), file);
        System.out.println("Screen of " + cls.getName() + ": " + new File(file).getAbsolutePath());
        printTexts(activity.getWindow().getDecorView());
        // Only the most recently shown dialog is checked, and only while it is still on screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("A dialog shows over it:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private static void write(View view, String file) throws Exception {
        // Both sides are at least 1, because createBitmap rejects a zero width or height, which a
        // view not yet laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so the walk stops here.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews too, so their labels print. Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
