package app.filelist;

import android.view.View;


import grant.m4a.to.mp3.R;

/**
 * After a 50 ms delay it makes the view visible again, hides the toolbar and rebuilds the
 * directory list from the last scan result.
 */
public final class DirectoryClickListener implements View.OnClickListener {
    public final DirectoryFragment fragment;

    @Override
    public final void onClick(final View view) {
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            @Override
            public final void run() {
                view.setVisibility(View.VISIBLE);
                fragment.rootView.findViewById(R.id.toolbar_holder).setVisibility(View.GONE);
                fragment.reloadDirectories();
            }
        }, 50);
    }

    public DirectoryClickListener(DirectoryFragment fragment) {
        this.fragment = fragment;
    }
}
