/*
 * Drives the app screen by screen in a loop. Each screen is built and shown, and the test acts on
 * it if it is the guide or the login. It then waits for the next Activity that screen starts and
 * builds that one, until a HomeActivity is reached. Started intents naming no component are
 * skipped, and each screen's visible texts are printed by a recursive walk. The final screen's
 * decor view is drawn into a bitmap and saved as PNG.
 */
package com.example.sendcar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.sendcar.activity.HomeActivity;
import com.example.sendcar.activity.LoginActivity;
import com.example.sendcar.activity.MosGuideActivity;
import com.example.sendcar.activity.WelcomeActivity;
import com.example.sendcar.tic.GoldMedalCocah;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user would from its launcher: WelcomeActivity, the guide and its consent, the login
 * with the demo student, and the home screen. Prints each screen with its visible texts and writes a PNG
 * of the last one to target/screenshots/app.png. With -Dapp.backend=URL it talks to a running stand-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunAppTest extends AppTest {

    @Test
    public void runFromTheLauncherToHome() throws IOException {
        // Set after the @Before hook, so this URL replaces the in-process server for requestUrl
        // only.
        String url = System.getProperty("app.backend");
        if (url != null && !url.isEmpty()) {
            ReflectionHelpers.setStaticField(GoldMedalCocah.class, "requestUrl", url);
        }
        Activity screen = show(WelcomeActivity.class, null);
        // Screens other than the guide and the login get no input; the loop waits for them to move
        // on by themselves, and one that never does fails waitUntil after 30 s.
        while (!(screen instanceof HomeActivity)) {
            Activity from = screen;
            if (screen instanceof MosGuideActivity) {
                ((android.support.v4.view.ViewPager) screen.findViewById(R.id.mos_guide_view_pager)).setCurrentItem(2);
                // Page index 2 is the third page; the test waits until the button on it has been
                // inflated.
                waitUntil(() -> from.findViewById(R.id.guide_experience_btn) != null);
                screen.findViewById(R.id.guide_experience_btn).performClick();
                // The consent dialog is read from the latest popup the application shadow
                // recorded.
                PopupWindow consent = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                System.out.println("popup: " + texts(consent.getContentView()));
                consent.getContentView().findViewById(R.id.yes).performClick();
            } else if (screen instanceof LoginActivity) {
                ((EditText) screen.findViewById(R.id.user_name_txt)).setText(DEMO_MOBILE);
                ((EditText) screen.findViewById(R.id.password_txt)).setText(DEMO_PASSWORD);
                screen.findViewById(R.id.login_btn).performClick();
            }
            // A one-element array lets the lambda store the intent it found.
            Intent[] next = new Intent[1];
            waitUntil(() -> (next[0] = nextScreen(from)) != null);
            screen = show(classOf(next[0]), next[0]);
        }
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/app.png");
        // Creates target/screenshots if missing, relative to the working directory.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        assertEquals(HomeActivity.class, screen.getClass());
    }

    /** The next screen of the app it started; the system's permission screen is passed over. */
    private static Intent nextScreen(Activity from) {
        Intent next;
        do {
            // Each call removes one intent from the shadow's queue. Intents with no component,
            // such as a system permission request, are dropped. null means nothing has started
            // yet, so waitUntil keeps polling.
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // An unknown class fails the test instead of returning null.
            throw new AssertionError(e);
        }
    }

    private static Activity show(Class<? extends Activity> type, Intent intent) {
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window; idling then runs posted work before the texts are read.
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen: " + type.getSimpleName() + " " + texts(activity.getWindow().getDecorView()));
        return activity;
    }

    /** The texts of the visible text views, in layout order. */
    private static String texts(View view) {
        // INVISIBLE and GONE views hide their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Every TextView, subclasses such as EditText and Button included, adds its text in
            // brackets unless it is empty: a layout holding A and B gives "[A] [B] ".
            return text.length() == 0 ? "" : "[" + text + "] ";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
