/*
 * The start: runs the app as a user would, hosted by Robolectric, against the stand-in for the card
 * company's servers (StandInServer). Launches the manifest's launcher screen, lets the fade open
 * the main screen, accepts the first-run agreement (同意), then shows each of the four tabs and
 * writes a PNG of the screen for each under target/screens/. Run: mvn -B test -Dtest=StartApp
 */
package standin.server;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.cy.hd_card.R;
import com.cy.okhttputils.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            OkHttpUtils.initClient(server.redirectingClient());

            // the launcher entry of the manifest
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertNotNull("no launcher activity in the manifest", launch);
            Activity start = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
            System.out.println("[StartApp] launched " + launch.getComponent().getClassName());

            // the 2 s fade, then the next screen
            Intent next = null;
            for (int i = 0; i < 50 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(start).getNextStartedActivity();
            }
            assertNotNull("the start screen opened no next screen", next);
            Activity main = Robolectric.buildActivity(activityClass(next), next).setup().get();
            System.out.println("[StartApp] opened " + next.getComponent().getClassName());
            server.settle();

            // first run: the service agreement; press 同意
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.confirm) != null) {
                dialog.findViewById(R.id.confirm).performClick();
                System.out.println("[StartApp] agreement: pressed 同意");
                server.settle();
            }

            int[] tabs = {R.id.menu_main, R.id.menu_shop, R.id.menu_card, R.id.menu_user};
            String[] names = {"1_home", "2_mall", "3_card", "4_user"};
            for (int i = 0; i < tabs.length; i++) {
                main.findViewById(tabs[i]).performClick();
                server.settle();
                File png = screenshot(main, names[i]);
                System.out.println("[StartApp] tab " + (i + 1) + " screen: " + png.getAbsolutePath());
            }
            System.out.println("[StartApp] the stand-in server answered " + server.requestCount() + " requests");
        } finally {
            server.stop();
        }
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    private static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
