package app.media;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

/**
 * The system document pickers. Results come back through a headless Host fragment, since the
 * activities do not override onActivityResult. A cancelled pick calls nothing back.
 */
public final class FilePicker {
    public interface Callback {
        void onFilesPicked(ArrayList<String> uris);
    }

    public interface PickCallback {
        void onFolderPicked(Uri treeUri);
    }

    public final AppCompatActivity activity;

    public FilePicker(AppCompatActivity activity) {
        this.activity = activity;
    }

    /** Picks audio documents, several when count is 2; each keeps a persistable read grant. */
    public void pick(int count, Callback callback) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("audio/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count == 2);
        Host.start(activity, intent, null, (code, data) -> {
            if (code != Activity.RESULT_OK) return;
            ArrayList<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip == null) uris.add(data.getData());
            else for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            ArrayList<String> picked = new ArrayList<>();
            for (Uri uri : uris) {
                activity.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                picked.add(uri.toString());
            }
            callback.onFilesPicked(picked);
        });
    }

    /** Picks a folder tree and keeps a persistable read/write grant on it. */
    public void pick(PickCallback callback) {
        Host.start(activity, new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), null, (code, data) -> {
            if (code != Activity.RESULT_OK) return;
            activity.getContentResolver().takePersistableUriPermission(data.getData(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            callback.onFolderPicked(data.getData());
        });
    }

    /**
     * Headless fragment that starts one activity for a result, or asks for permissions, hands the
     * answer to its Result and removes itself. Retained, so a rotation keeps the Result.
     */
    public static final class Host extends Fragment {
        public interface Result {
            void onResult(int resultCode, Intent data);
        }

        public Intent intent;
        public String[] permissions;
        public Result result;

        /** Requests permissions when they are given, otherwise starts intent. */
        public static void start(FragmentActivity activity, Intent intent, String[] permissions, Result result) {
            Host host = new Host();
            host.intent = intent;
            host.permissions = permissions;
            host.result = result;
            // Not committed now: callers may be inside a fragment transaction (onCreateView).
            activity.getSupportFragmentManager().beginTransaction().add(host, null).commitAllowingStateLoss();
        }

        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);
            setRetainInstance(true);
            if (permissions != null) requestPermissions(permissions, 1);
            else startActivityForResult(intent, 1);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            finish(resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grants) {
            finish(Activity.RESULT_OK, null);
        }

        private void finish(int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            result.onResult(resultCode, data);
        }
    }
}
