package app.filelist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import grant.m4a.to.mp3.R;
import state.AppContextHolder;

/**
 * Acts as a container whose onCreateView creates a FileListFragment and a DirectoryFragment and
 * places the file-list fragment in fragment_container.
 */
public class OptionsFragment extends Fragment {
    public View rootView;
    public FileListFragment browseFragment;
    public DirectoryFragment folderFragment;

    public final void switchFragment() {
        // A destroyed activity gets no transaction, and any exception from the fragment manager is
        // caught and printed.
        if (AppContextHolder.getInstance().activity.isDestroyed()) {
            return;
        }
        try {
            FragmentManager manager = AppContextHolder.getInstance().activity.getSupportFragmentManager();
            if (manager != null) {
                FragmentTransaction transaction = manager.beginTransaction();
                // Only browseFragment is placed in the container here.
                transaction.replace(R.id.fragment_container, browseFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // commitAllowingStateLoss lets the commit go ahead after the activity has saved
                // its state, where a plain commit would throw.
                transaction.commitAllowingStateLoss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_options, container, false);


        browseFragment = new FileListFragment();
        folderFragment = new DirectoryFragment();

        switchFragment();


        return rootView;

    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
