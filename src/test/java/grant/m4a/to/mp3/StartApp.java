package grant.m4a.to.mp3;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does: the manifest's launcher activity, BaseActivity, hosted by
 * Robolectric, optionally opened with a file as a VIEW intent (system property "file"). Prints
 * the text the screen shows. Not a test: run it through main (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String file = System.getProperty("file", "");
        if (!file.isEmpty()) {
            // As a file manager would: the file lies in the device's storage and is handed over
            // as a content URI.
            File copy = new File(Environment.getExternalStorageDirectory(), "Download/" + new File(file).getName());
            copy.getParentFile().mkdirs();
            try {
                Files.copy(new File(file).toPath(), copy.toPath());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "grant.m4a.to.mp3.file.provider", copy);
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/mp4").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        // Lets the background scan finish and its results reach the screen.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog ==");
            print(dialog.getWindow().getDecorView(), "");
        }
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
            System.out.println(indent + id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + (view.getId() > 0 ? "  " : ""));
            }
        }
    }

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("file", args[0]);
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }
}
