/*
 * Launches the app under the custom runner and waits until the home screen has filled in its top
 * sales and its real pictures. It then draws the window into a PNG and builds a text report of the
 * screen, the drawer, the home texts, the cart badge and the picture size. The report goes both to
 * a file under target and to standard output.
 */
package com.fenvotix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.interfaces.NavDrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command's launcher (./start), not a test: the host's part only. It starts the app from
 * its launcher under Robolectric, lets it go on to the home screen, draws that screen into
 * target/home.png and writes what it shows to target/home.txt.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        // AppRunner.start() returns the home activity, whose views and fragments are read below.
        BaseFragmentActivity home = AppRunner.start();
        View container = home.findViewById(R.id.fragment_container);
        // let the top sales fill in (8 texts are the home's fixed ones) and the pictures replace the image loader's stub
        Drawable.ConstantState stub = home.getDrawable(R.drawable.sta_defaut_vignette_big).getConstantState();
        // The wait ends only when both conditions hold: the container shows more than 8 texts, and
        // no ImageView in it still shows a drawable whose ConstantState is the stub's, which is
        // read once from the same resource.
        AppRunner.waitUntil(() -> AppRunner.texts(container).size() > 8 && !shows(container, stub));

        // Must run before either FileOutputStream is opened, because opening one fails when the
        // folder is absent; the return value is ignored, so an existing folder is fine.
        new File("target").mkdirs();
        View decor = home.getWindow().getDecorView();
        // Sized to the decor view's laid-out size. Under the native graphics mode, draw() gives
        // real pixels.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The report is built in memory so that the same text goes to the file and to standard
        // output.
        StringWriter text = new StringWriter();
        PrintWriter report = new PrintWriter(text);
        report.println("Screen: " + home.getClass().getSimpleName() + " showing "
                + home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getSimpleName());
        report.println("Drawer:");
        ExpandableListAdapter drawer = ((ExpandableListView) home.findViewById(R.id.left_drawer)).getExpandableListAdapter();
        // One line per drawer group, with its children's labels joined after a colon; a group
        // without children prints its label alone.
        for (int g = 0; g < drawer.getGroupCount(); g++) {
            List<String> entries = new ArrayList<>();
            for (int c = 0; c < drawer.getChildrenCount(g); c++) {
                entries.add(((NavDrawerItem) drawer.getChild(g, c)).getLabel());
            }
            report.println("  " + ((NavDrawerItem) drawer.getGroup(g)).getLabel() + (entries.isEmpty() ? "" : ": " + String.join(", ", entries)));
        }
        report.println("Home: " + String.join(" | ", AppRunner.texts(container)));
        report.println("Cart badge: " + home.getCount());
        report.println("Picture: target/home.png (" + picture.getWidth() + "x" + picture.getHeight() + ")");
        report.flush();
        try (OutputStream out = new FileOutputStream("target/home.txt")) {
            // Encoded as UTF-8 explicitly, so accented labels come out the same whatever the
            // platform's default charset is.
            out.write(text.toString().getBytes("UTF-8"));
        }
        System.out.print(text);
    }

    /**
     * Depth-first search. An ImageView that has a drawable answers for itself alone. A ViewGroup
     * is searched child by child and stops at the first match. Any other view, including an
     * ImageView with no drawable, gives false.
     */
    private static boolean shows(View v, Drawable.ConstantState image) {
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            return ((ImageView) v).getDrawable().getConstantState() == image;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), image)) {
                return true;
            }
        }
        return false;
    }
}
