/*
 * Finds the activity the manifest registers for MAIN and LAUNCHER in this package, builds it
 * through setup under Robolectric with native graphics, and draws its decor view into an ARGB
 * bitmap saved as PNG. It asserts nothing: it passes as long as launch and drawing succeed, then
 * prints where the picture went.
 */
package com.selvetor.athenagcl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the launcher activity that the manifest names, through its
 * lifecycle under Robolectric, and saves a picture of its first screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchShot {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setClassName makes the intent explicit, and setup runs the activity through create,
        // start and resume so the view is laid out.
        Activity activity = Robolectric.buildActivity(cls, launch.setClassName(info.activityInfo.packageName,
                info.activityInfo.name)).setup().get();
        View root = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; a zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        File out = new File("target/first-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("First screen of " + cls.getName() + ": " + out.getAbsolutePath());
    }
}
