/*
 * Runs the app's main screen: a view pager with a browse tab and a conversions tab, a bottom bar
 * of action holders, a toolbar menu and an ad area. The number of paths in the shared
 * SelectionStore decides which holders show, the toolbar colour and title, and which menu items
 * appear. Changes reach the menu through invalidateOptionsMenu, which makes the framework call
 * onCreateOptionsMenu again. The fragment fields are filled as a side effect of
 * TabPagerAdapter.getItem and are read again from fileTabFragment before most uses, so every path
 * checks them for null. Activity lifecycle calls are forwarded to the ad manager, and the
 * AdCounter singleton paces interstitials across tab and view switches.
 */
package grant.m4a.to.mp3;

import app.media.AdHelper;
import app.media.DefaultStorage;
import app.media.FilePicker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.filelist.ConversionsFragment;
import app.filelist.DirectoryFragment;
import app.filelist.DismissClickListener;
import app.filelist.FileListFragment;
import app.filelist.FolderScanListener;
import app.filelist.OptionsFragment;
import app.filelist.SortConfirmListener;
import app.filelist.SortByListener;
import app.filelist.SortOrderListener;
import app.filelist.StoragePermissionListener;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

import settings.SettingsHolder;

import ads.AdManager;

import common.LanguageItem;
import common.MessageHelper;

import grant.m4a.to.mp3.revenue.AdMobInAppBillingActivity;
import grant.m4a.to.mp3.slidingtab.SlidingTabLayout;

import java.io.File;
import java.util.ArrayList;

import app.listeners.CancelClickListener;
import app.listeners.LanguageSelectListener;
import app.listeners.ShareIntentHandler;

import app.conversions.FileListAdapter;

import rating.AppRater;

import state.AdCounter;
import state.AppContextHolder;
import state.ResumeState;
import state.SelectionStore;

import app.conversion.ConversionSettingsDialog;
import app.conversion.RequestStorage;

public class BaseActivity extends AppCompatActivity {
    /**
     * Copies of the fragments held by fileTabFragment, plus the conversions tab's fragment, which
     * the pager adapter assigns. They stay null until the pager has built its pages, so each use
     * checks them first.
     */
    public FileListFragment browseFragment;
    public DirectoryFragment folderFragment;
    public ConversionsFragment conversionsFragment;
    public FilePicker helper;
    /**
     * Both are replaced on every onCreateOptionsMenu call, so they always point at the most
     * recently inflated menu and its search view.
     */
    public MenuItem searchMenuItem;
    public SearchView searchView;
    public ViewPager viewPager;
    public SlidingTabLayout tabLayout;
    public OptionsFragment fileTabFragment;
    /**
     * Index of the selected pager page, written by onPageSelected. 0 is the browse tab and 1 is
     * conversions. onCreateOptionsMenu hides filter, search and refresh when this is 1 or 2.
     */
    public int currentPage = 0;
    /**
     * Last text typed into the search box. It outlives menu rebuilds so that onCreateOptionsMenu
     * can reopen the search with it. An empty string means there is nothing to restore.
     */
    public String searchQuery = "";
    /**
     * Lowercase file extensions, without a leading dot.
     */
    public static final String[] AUDIO_EXTENSIONS = {"m4a", "m4b", "m4p", "m4r"};
    /**
     * True while SelectionStore holds at least one path. updateSelectionUi sets it and the cancel
     * action clears it. When it is true, onCreateOptionsMenu shows only cancel and select-all.
     */
    public boolean inSelectionMode = false;
    /**
     * Created near the end of onCreate. The convert holder calls showDialog(2) on it and the
     * single-file action dialog calls showDialog(1).
     */
    public ConversionSettingsDialog converter = null;
    /**
     * Created as the last step of onCreate, so anything that runs earlier sees null. Every use
     * checks it for null.
     */
    public AdManager adManager = null;
    public SettingsHolder settingsHolder = null;
    /** While true, the list cards ignore clicks. */
    public boolean busy = false;
    /** The rate prompt, created by the conversions tab after a finished conversion. */
    public AppRater rater = null;

    /**
     * Refreshes the conversions request bar, moves the pager to page 1, then shows an
     * interstitial. Each step is skipped if its object does not exist yet. For example, the call
     * from onCreate happens before adManager is built, so that switch shows no ad.
     */
    public final void showConversionsTab() {
        ConversionsFragment conversionsFragment = this.conversionsFragment;
        if (conversionsFragment != null) {
            conversionsFragment.updateRequestBar();
        }
        ViewPager viewPager = this.viewPager;
        if (viewPager != null) {
            viewPager.setCurrentItem(1);
        }
        AdManager adManager = this.adManager;
        if (adManager != null) {
            adManager.showInterstitial();
        }
    }

    /**
     * Re-syncs the whole selection UI from the size of SelectionStore.selectedPaths. With 0
     * selected, select, cut and join show and convert hides. With 1, convert and cut show while
     * select and join hide. With 2 or more, convert and join show while select and cut hide. It
     * then colours and titles the toolbar, rebuilds the menu and refreshes both lists so the cards
     * redraw their selected state.
     */
    public final void updateSelectionUi() {
        // The pager may have created new fragments since the last call, so the references are
        // taken again from the options fragment before the lists are refreshed.
        if (this.fileTabFragment != null) {
            this.browseFragment = this.fileTabFragment.browseFragment;
            this.folderFragment = this.fileTabFragment.folderFragment;
        }
        int selectedCount = SelectionStore.getInstance().selectedPaths.size();
        if (selectedCount == 0) {
            setConvertHolderVisible(false);
            setSelectHolderVisible(true);
            setCutHolderVisible(true);
            setJoinHolderVisible(true);
        }
        if (selectedCount > 0) {
            setConvertHolderVisible(true);
            setSelectHolderVisible(false);
        } else {
            setConvertHolderVisible(false);
            setSelectHolderVisible(true);
        }
        // A count of 0 is not handled here, so cut and join keep the visibility set above.
        // Example: 3 selected leaves cut GONE and join VISIBLE.
        if (selectedCount == 1) {
            setCutHolderVisible(true);
            setJoinHolderVisible(false);
        } else if (selectedCount > 1) {
            setCutHolderVisible(false);
            setJoinHolderVisible(true);
        }
        if (selectedCount > 0) {
            this.inSelectionMode = true;
            // A fixed green toolbar marks selection mode, and the else branch restores the theme's
            // primary colour. The title uses the singular string only for exactly one item, so 3
            // gives "3 " followed by the plural string.
            ColorDrawable toolbarColor = new ColorDrawable(Color.parseColor("#007849"));
            getSupportActionBar().setBackgroundDrawable(toolbarColor);
            getSupportActionBar().setTitle(selectedCount == 1 ? selectedCount + " " + getString(R.string.selection) : selectedCount + " " + getString(R.string.selections));
        } else {
            this.inSelectionMode = false;
            ColorDrawable toolbarColor2 = new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary));
            getSupportActionBar().setBackgroundDrawable(toolbarColor2);
            getSupportActionBar().setTitle(getString(R.string.app_name));
        }
        // onCreateOptionsMenu reads inSelectionMode, so that flag must be set before the menu is
        // invalidated here.
        invalidateOptionsMenu();
        if (this.browseFragment != null) {
            this.browseFragment.refreshList();
        }
        if (this.folderFragment != null) {
            this.folderFragment.refreshAdapter();
        }
    }

    /**
     * The holder setters switch between VISIBLE and GONE, so a hidden holder frees its space in
     * the layout instead of leaving a gap.
     */
    public final void setConvertHolderVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.convert_holder).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.convert_holder).setVisibility(View.GONE);
        }
    }

    public final void setCutHolderVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.cut_holder).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.cut_holder).setVisibility(View.GONE);
        }
    }

    public final void setJoinHolderVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.join_holder).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.join_holder).setVisibility(View.GONE);
        }
    }

    public final void setSelectHolderVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.select_holder).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.select_holder).setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the files/folder toggle. onPageSelected turns it on for the browse tab and
     * off for the conversions tab.
     */
    public final void setListTypeVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.list_type).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.list_type).setVisibility(View.GONE);
        }
    }

    // shows an interstitial on every fourth call
    public final void advanceAdCounter() {
        // The counter is a shared singleton, so tab switches and files/folder toggles advance one
        // common cycle. Trace from 0: the call shows an ad and the count goes to 1, 2, 3; the
        // fourth call reaches 4 and resets to 0, so the fifth call shows an ad again. With no
        // adManager the count still advances.
        if (AdCounter.getInstance().count == 0 && this.adManager != null) {
            this.adManager.showInterstitial();
        }
        AdCounter.getInstance().count++;
        if (AdCounter.getInstance().count >= 4) {
            AdCounter.getInstance().count = 0;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView. The flags make the window
        // fullscreen and keep the soft keyboard hidden when the screen opens.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Published before any listener is built, because several later paths build dialogs,
        // permission requests and fragment transactions from this shared reference rather than
        // from this.
        AppContextHolder.getInstance().activity = this;
        setContentView(R.layout.activity_base);
        this.helper = new FilePicker(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        this.viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter creates the tab fragments on demand and stores them in this activity's
        // fields, so those fields are unset until the pager asks for each page.
        TabPagerAdapter adapterViewPager = new TabPagerAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(adapterViewPager);
        this.viewPager.setKeepScreenOn(true);
        this.tabLayout = (SlidingTabLayout) findViewById(R.id.tab);
        this.tabLayout.setDistributeEvenly(true);
        this.tabLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        this.tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.base));
        this.tabLayout.setViewPager(this.viewPager);
        this.tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                currentPage = position;
                invalidateOptionsMenu();
                if (position == 0) {
                    FileListFragment fileListFragment = browseFragment;
                    if (fileListFragment != null) {
                        fileListFragment.refreshList();
                    }
                    DirectoryFragment directoryFragment = folderFragment;
                    if (directoryFragment != null) {
                        directoryFragment.refreshAdapter();
                    }
                    setListTypeVisible(true);
                    findViewById(R.id.menu_holder).setVisibility(View.VISIBLE);
                    updateSelectionUi();
                } else if (position == 1) {
                    ConversionsFragment conversionsFragment2 = conversionsFragment;
                    if (conversionsFragment2 != null) {
                        conversionsFragment2.updateRequestBar();
                    }
                    setListTypeVisible(false);
                    findViewById(R.id.menu_holder).setVisibility(View.GONE);
                }
                advanceAdCounter();
                updateSelectionUi();
            }
        });
        ((AppCompatRadioButton) findViewById(R.id.files)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    advanceAdCounter();
                    OptionsFragment optionsFragment = fileTabFragment;
                    if (optionsFragment != null) {
                        optionsFragment.switchFragment();
                    }
                    ((AppCompatRadioButton) findViewById(R.id.folder)).setChecked(false);
                }
                invalidateOptionsMenu();
            }
        });
        ((AppCompatRadioButton) findViewById(R.id.folder)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    advanceAdCounter();
                    OptionsFragment optionsFragment = fileTabFragment;
                    if (optionsFragment != null) {
                        // swap the file list for the folder view
                        if (!AppContextHolder.getInstance().activity.isDestroyed()) {
                            // The transaction runs on the shared activity reference.
                            // commitAllowingStateLoss lets it go through even after state has been
                            // saved, and any exception is printed and ignored so the radio buttons
                            // still update below.
                            try {
                                FragmentManager supportFragmentManager = AppContextHolder.getInstance().activity.getSupportFragmentManager();
                                if (supportFragmentManager != null) {
                                    FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                                    transaction.remove(optionsFragment.browseFragment);
                                    transaction.replace(R.id.fragment_container, optionsFragment.folderFragment);
                                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                    transaction.commitAllowingStateLoss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    ((AppCompatRadioButton) findViewById(R.id.files)).setChecked(false);
                }
                invalidateOptionsMenu();
            }
        });
        findViewById(R.id.select_holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The tapped holder is set INVISIBLE, which keeps its layout space so nothing
                // shifts. After 50 ms it becomes visible again and its action runs. The other
                // three holders use the same pattern.
                v.setVisibility(View.INVISIBLE);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        // Selection goes through AdHelper.requestAccess with a
                        // StoragePermissionListener bound to the current browse fragment, and only
                        // when that fragment exists.
                        if (fileTabFragment != null) {
                            browseFragment = fileTabFragment.browseFragment;
                            folderFragment = fileTabFragment.folderFragment;
                        }
                        if (browseFragment != null) {
                            AdHelper.requestAccess(AppContextHolder.getInstance().activity, new StoragePermissionListener(browseFragment));
                        }
                    }
                }, 50L);
            }
        });
        findViewById(R.id.cut_holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setVisibility(View.INVISIBLE);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        startActivity(new Intent(BaseActivity.this, CutterActivity.class));
                    }
                }, 50L);
            }
        });
        findViewById(R.id.join_holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setVisibility(View.INVISIBLE);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        startActivity(new Intent(BaseActivity.this, JoinerActivity.class));
                    }
                }, 50L);
            }
        });
        findViewById(R.id.convert_holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setVisibility(View.INVISIBLE);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        // converter is assigned later in onCreate, but a click can only arrive
                        // after onCreate has returned, so it is set by the time this runs.
                        converter.showDialog(2);
                    }
                }, 50L);
            }
        });
        this.converter = new ConversionSettingsDialog(this);
        this.converter.baseActivity = this;
        // When saved conversion requests exist at launch, the request service is started so they
        // have a running service.
        if (RequestStorage.loadRequests(this).size() > 0) {
            RequestStorage.ensureServiceRunning(this);
        }
        Intent intent = getIntent();
        // A plain launch has a null or different action and skips this. View and share intents are
        // handed to ShareIntentHandler through the same storage access request used elsewhere.
        if (intent != null && intent.getAction() != null && (intent.getAction().equals(Intent.ACTION_VIEW) || intent.getAction().equals(Intent.ACTION_SEND) || intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE))) {
            AdHelper.requestAccess(this, new ShareIntentHandler(this));
        }
        // An intent carrying the RequestServiceChannel extra opens on the conversions tab.
        // adManager is still null at this point, so no interstitial comes with this switch.
        if (getIntent() != null && getIntent().hasExtra("RequestServiceChannel")) {
            showConversionsTab();
        }
        // The ad manager gets two containers: ad_layout through the constructor and ad_space
        // through a field. It is enabled before start is called.
        this.adManager = new AdManager(this, (LinearLayout) findViewById(R.id.ad_layout));
        this.adManager.adSpace = (LinearLayout) findViewById(R.id.ad_space);
        AdManager adManager = this.adManager;
        adManager.enabled = true;
        adManager.start();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        if (this.adManager != null && !AdMobInAppBillingActivity.isAdFree(this.adManager.activity)) {
            MenuItem adItem = menu.findItem(R.id.remove_ads);
            adItem.setVisible(false);
        }
        if (this.inSelectionMode) {
            MenuItem search = menu.findItem(R.id.action_search);
            search.setVisible(false);
            MenuItem refresh = menu.findItem(R.id.action_refresh);
            refresh.setVisible(false);
            MenuItem noads = menu.findItem(R.id.remove_ads);
            noads.setVisible(false);
            MenuItem share = menu.findItem(R.id.action_share);
            share.setVisible(false);
            MenuItem rate = menu.findItem(R.id.action_rate_us);
            rate.setVisible(false);
            MenuItem more = menu.findItem(R.id.action_more_apps);
            more.setVisible(false);
            MenuItem privacy = menu.findItem(R.id.action_privacy_policy);
            privacy.setVisible(false);
            MenuItem exit = menu.findItem(R.id.action_exit);
            exit.setVisible(false);
            MenuItem filter = menu.findItem(R.id.action_filter);
            filter.setVisible(false);
            MenuItem language = menu.findItem(R.id.action_language);
            language.setVisible(false);
            MenuItem feedback = menu.findItem(R.id.action_contact_us);
            feedback.setVisible(false);
            MenuItem cancel = menu.findItem(R.id.action_cancel);
            cancel.setVisible(true);
            MenuItem selectAll = menu.findItem(R.id.action_select_all);
            selectAll.setVisible(true);
        } else {
            MenuItem search2 = menu.findItem(R.id.action_search);
            search2.setVisible(true);
            MenuItem refresh2 = menu.findItem(R.id.action_refresh);
            refresh2.setVisible(true);
            MenuItem noads2 = menu.findItem(R.id.remove_ads);
            noads2.setVisible(true);
            MenuItem share2 = menu.findItem(R.id.action_share);
            share2.setVisible(true);
            MenuItem rate2 = menu.findItem(R.id.action_rate_us);
            rate2.setVisible(true);
            MenuItem more2 = menu.findItem(R.id.action_more_apps);
            more2.setVisible(true);
            MenuItem privacy2 = menu.findItem(R.id.action_privacy_policy);
            privacy2.setVisible(true);
            MenuItem exit2 = menu.findItem(R.id.action_exit);
            exit2.setVisible(true);
            MenuItem filter2 = menu.findItem(R.id.action_filter);
            filter2.setVisible(true);
            MenuItem language2 = menu.findItem(R.id.action_language);
            language2.setVisible(true);
            MenuItem feedback2 = menu.findItem(R.id.action_contact_us);
            feedback2.setVisible(true);
            MenuItem cancel2 = menu.findItem(R.id.action_cancel);
            cancel2.setVisible(false);
            MenuItem selectAll2 = menu.findItem(R.id.action_select_all);
            selectAll2.setVisible(false);
        }
        if (this.currentPage == 1 || this.currentPage == 2) {
            MenuItem filt = menu.findItem(R.id.action_filter);
            filt.setVisible(false);
            MenuItem search3 = menu.findItem(R.id.action_search);
            search3.setVisible(false);
            MenuItem refresh3 = menu.findItem(R.id.action_refresh);
            refresh3.setVisible(false);
        }
        if (((AppCompatRadioButton) findViewById(R.id.folder)).isChecked()) {
            MenuItem filt2 = menu.findItem(R.id.action_filter);
            filt2.setVisible(false);
            MenuItem search4 = menu.findItem(R.id.action_search);
            search4.setVisible(false);
            MenuItem refresh4 = menu.findItem(R.id.action_refresh);
            refresh4.setVisible(false);
        }
        // The listeners are attached again on every rebuild, because each inflation creates a new
        // search view.
        this.searchMenuItem = menu.findItem(R.id.action_search);
        this.searchView = (SearchView) this.searchMenuItem.getActionView();
        this.searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing collapses the item and runs searchFiles again with the stored query.
                // Returning false leaves SearchView's own close handling in place.
                searchMenuItem.collapseActionView();
                String search5 = searchQuery;
                searchQuery = search5;
                if (fileTabFragment != null) {
                    browseFragment = fileTabFragment.browseFragment;
                    folderFragment = fileTabFragment.folderFragment;
                }
                if (browseFragment != null) {
                    browseFragment.searchFiles(search5);
                    return false;
                }
                return false;
            }
        });
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submit stores the query and filters the list. Text changes below only store
                // the text, so the list filters only when the user submits.
                searchQuery = query;
                if (fileTabFragment != null) {
                    browseFragment = fileTabFragment.browseFragment;
                    folderFragment = fileTabFragment.folderFragment;
                }
                if (browseFragment != null) {
                    browseFragment.searchFiles(query);
                    return false;
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                BaseActivity.this.searchQuery = newText;
                return false;
            }
        });
        // After a menu rebuild, a non-empty stored query reopens the search. setQuery with submit
        // set to true fires onQueryTextSubmit, which runs the search again.
        if (!this.searchQuery.isEmpty()) {
            this.searchMenuItem.expandActionView();
            this.searchView.setIconified(false);
            this.searchView.setQuery(this.searchQuery, true);
        }
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The ad lifecycle is told first, then the files cached under the uri folder are removed.
        if (this.adManager != null && this.adManager.lifecycle != null) {
            this.adManager.lifecycle.onDestroy();
        }
        String storagePath = DefaultStorage.basePath;
        // delete everything in the "uri" folder of the first external files dir
        File[] externalFilesDirs = getExternalFilesDirs(null);
        // getExternalFilesDirs can return entries that are null when a storage volume is
        // unavailable, hence the length and null checks before the first entry is used.
        if (externalFilesDirs.length > 0 && externalFilesDirs[0] != null) {
            File uriDir = new File(externalFilesDirs[0].getAbsolutePath() + File.separator + "uri");
            if (uriDir.exists()) {
                // listFiles returns null when the path is not a directory or cannot be read. Only
                // direct children are deleted, File.delete fails on a non-empty subfolder, and
                // failures are ignored.
                File[] files = uriDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Clears the selection and restores the normal toolbar and menu. The closing
        // updateSelectionUi call runs with a count of 0 and also resets the bottom holders.
        if (id == R.id.action_cancel) {
            this.inSelectionMode = false;
            ColorDrawable toolbarColor = new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary));
            getSupportActionBar().setBackgroundDrawable(toolbarColor);
            getSupportActionBar().setTitle(getString(R.string.app_name));
            invalidateOptionsMenu();
            SelectionStore.getInstance().selectedPaths.clear();
            if (this.browseFragment != null) {
                this.browseFragment.refreshList();
            }
            if (this.folderFragment != null) {
                this.folderFragment.refreshAdapter();
            }
            updateSelectionUi();
            return true;
        } else if (id == R.id.action_select_all) {
            SelectionStore.getInstance().selectedPaths.clear();
            ArrayList<String> allPaths = new ArrayList<>();
            for (String item2 : SelectionStore.getInstance().allPaths) {
                if (item2 != null && !item2.isEmpty()) {
                    allPaths.add(item2);
                }
            }
            for (int i = 0; i < allPaths.size(); i++) {
                String path = allPaths.get(i);
                if (!FileListAdapter.isSelected(path)) {
                    SelectionStore.getInstance().selectedPaths.add(path);
                }
            }
            if (this.browseFragment != null) {
                this.browseFragment.refreshList();
            }
            if (this.folderFragment != null) {
                this.folderFragment.refreshAdapter();
            }
            getSupportActionBar().setTitle(SelectionStore.getInstance().selectedPaths.size() + " " + getString(R.string.selections));
            updateSelectionUi();
            return true;
        } else if (id == R.id.action_contact_us) {
            // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps.
            // resolveActivity is checked on the raw intent rather than the chooser, and when no
            // app handles it a message is shown instead.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@developer.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            Intent chooser = Intent.createChooser(emailIntent, getString(R.string.prompt_choose_email_client));
            if (emailIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(chooser);
            } else {
                MessageHelper.show(this, getString(R.string.prompt_email_client_not_found));
            }
            return true;
        } else if (id == R.id.action_refresh) {
            if (this.fileTabFragment != null) {
                this.browseFragment = this.fileTabFragment.browseFragment;
                this.folderFragment = this.fileTabFragment.folderFragment;
            }
            // Rescanning only applies on the browse tab with a built browse fragment, and it runs
            // after the storage access request through FolderScanListener.
            if (this.currentPage == 0 && this.browseFragment != null) {
                AdHelper.requestAccess(AppContextHolder.getInstance().activity, new FolderScanListener(this.browseFragment));
            }
            return true;
        } else if (id == R.id.action_filter) {
            if (this.fileTabFragment != null) {
                this.browseFragment = this.fileTabFragment.browseFragment;
                this.folderFragment = this.fileTabFragment.folderFragment;
            }
            // The dialog must be shown before its views can be found, so the radios are preset
            // after show(). sortBy 1, 2 and 3 check name, date and size, and sortOrder 1 and 2
            // check ascending and descending; any other value leaves no radio checked. The group
            // listeners are attached after presetting so the presets do not trigger them.
            if (this.currentPage == 0 && this.browseFragment != null) {
                LinearLayout body = new LinearLayout(AppContextHolder.getInstance().activity);
                View.inflate(AppContextHolder.getInstance().activity, R.layout.dialog_sort_files, body);
                AlertDialog.Builder builder = new AlertDialog.Builder(AppContextHolder.getInstance().activity);
                builder.setTitle(R.string.sort_files);
                builder.setView(body).setNegativeButton(R.string.cancel, new DismissClickListener()).setPositiveButton(R.string.okay, new SortConfirmListener(this.browseFragment));
                AlertDialog dialog = builder.create();
                if (!AppContextHolder.getInstance().activity.isDestroyed()) {
                    dialog.show();
                    if (this.browseFragment.sortBy == 1) {
                        ((AppCompatRadioButton) dialog.findViewById(R.id.name)).setChecked(true);
                    }
                    if (this.browseFragment.sortBy == 2) {
                        ((AppCompatRadioButton) dialog.findViewById(R.id.date)).setChecked(true);
                    }
                    if (this.browseFragment.sortBy == 3) {
                        ((AppCompatRadioButton) dialog.findViewById(R.id.size)).setChecked(true);
                    }
                    if (this.browseFragment.sortOrder == 1) {
                        ((AppCompatRadioButton) dialog.findViewById(R.id.ascend)).setChecked(true);
                    }
                    if (this.browseFragment.sortOrder == 2) {
                        ((AppCompatRadioButton) dialog.findViewById(R.id.descend)).setChecked(true);
                    }
                    ((RadioGroup) dialog.findViewById(R.id.sort_states)).setOnCheckedChangeListener(new SortByListener(this.browseFragment));
                    ((RadioGroup) dialog.findViewById(R.id.orders)).setOnCheckedChangeListener(new SortOrderListener(this.browseFragment));
                }
            }
            return true;
        } else if (id == R.id.action_language) {
            // The shown names come from R.array.languages, while this code list goes to
            // LanguageSelectListener. Keeping both in the same order and length keeps each name at
            // the index of its code. "iw" and "in" are Java's legacy Locale codes for Hebrew and
            // Indonesian.
            ArrayList<LanguageItem> languages = new ArrayList<>();
            languages.add(new LanguageItem("en"));
            languages.add(new LanguageItem("sq"));
            languages.add(new LanguageItem("ar"));
            languages.add(new LanguageItem("az"));
            languages.add(new LanguageItem("bs"));
            languages.add(new LanguageItem("bg"));
            languages.add(new LanguageItem("zh"));
            languages.add(new LanguageItem("hr"));
            languages.add(new LanguageItem("cs"));
            languages.add(new LanguageItem("da"));
            languages.add(new LanguageItem("nl"));
            languages.add(new LanguageItem("et"));
            languages.add(new LanguageItem("fil"));
            languages.add(new LanguageItem("fi"));
            languages.add(new LanguageItem("fr"));
            languages.add(new LanguageItem("ka"));
            languages.add(new LanguageItem("de"));
            languages.add(new LanguageItem("el"));
            languages.add(new LanguageItem("gu"));
            languages.add(new LanguageItem("iw"));
            languages.add(new LanguageItem("hi"));
            languages.add(new LanguageItem("hu"));
            languages.add(new LanguageItem("in"));
            languages.add(new LanguageItem("it"));
            languages.add(new LanguageItem("ja"));
            languages.add(new LanguageItem("kk"));
            languages.add(new LanguageItem("ko"));
            languages.add(new LanguageItem("lv"));
            languages.add(new LanguageItem("lt"));
            languages.add(new LanguageItem("ms"));
            languages.add(new LanguageItem("mr"));
            languages.add(new LanguageItem("nb"));
            languages.add(new LanguageItem("fa"));
            languages.add(new LanguageItem("pl"));
            languages.add(new LanguageItem("pt"));
            languages.add(new LanguageItem("ro"));
            languages.add(new LanguageItem("ru"));
            languages.add(new LanguageItem("sr"));
            languages.add(new LanguageItem("sk"));
            languages.add(new LanguageItem("sl"));
            languages.add(new LanguageItem("es"));
            languages.add(new LanguageItem("sv"));
            languages.add(new LanguageItem("ta"));
            languages.add(new LanguageItem("th"));
            languages.add(new LanguageItem("tr"));
            languages.add(new LanguageItem("uk"));
            languages.add(new LanguageItem("ur"));
            languages.add(new LanguageItem("vi"));
            String[] languageNames = getResources().getStringArray(R.array.languages);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(languageNames, new LanguageSelectListener(this, languages)).setPositiveButton(R.string.done, new CancelClickListener());
            builder.create().show();
            return true;
        } else if (id == R.id.remove_ads) {
            if (this.adManager != null) {
                Activity activity = this.adManager.activity;
                // the purchase screen needs Google Play services
                if (GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(activity) == 0) {
                    this.adManager.activity.startActivity(new Intent(this.adManager.activity, AdMobInAppBillingActivity.class));
                }
            }
            return true;
        } else if (id == R.id.action_share) {
            // The store link is the rate_us_play_store prefix followed by the package name, the
            // same link the rate action opens. The app name and that link form both the body and
            // the subject of the share.
            String shareMsg = getString(R.string.rate_us_play_store) + getPackageName();
            String text = getString(R.string.app_name) + "\n" + shareMsg;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, text);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.prompt_share)));
            return true;
        } else if (id == R.id.action_rate_us) {
            String url = getString(R.string.rate_us_play_store) + getPackageName();
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse(url));
            startActivity(rateIntent);
            return true;
        } else if (id == R.id.action_more_apps) {
            String url2 = getString(R.string.more_apps_play_store);
            Intent moreIntent = new Intent(Intent.ACTION_VIEW);
            moreIntent.setData(Uri.parse(url2));
            startActivity(moreIntent);
            return true;
        } else if (id == R.id.action_privacy_policy) {
            String url3 = getString(R.string.privacy_policy);
            Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
            privacyIntent.setData(Uri.parse(url3));
            startActivity(privacyIntent);
            return true;
        } else if (id == R.id.action_exit) {
            // Closes only this activity, which runs onDestroy and its cache cleanup.
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The flag is a one-shot request set elsewhere. It is cleared before showConversionsTab, so
        // each request switches tabs only once.
        if (ResumeState.instance == null) {
            ResumeState.instance = new ResumeState();
        }
        // If a conversions-tab request is pending, it is handled on every resume, not only after
        // creation.
        if (ResumeState.instance.conversionsTabRequested) {
            if (ResumeState.instance == null) {
                ResumeState.instance = new ResumeState();
            }
            ResumeState.instance.conversionsTabRequested = false;
            showConversionsTab();
        }
        // The request bar is refreshed on each resume so it reflects progress made while the
        // screen was away. Then the ad lifecycle is forwarded.
        if (this.conversionsFragment != null) {
            this.conversionsFragment.updateRequestBar();
        }
        if (this.adManager != null && this.adManager.lifecycle != null) {
            this.adManager.lifecycle.onResume();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Each lifecycle callback calls super first and then forwards to adManager.lifecycle,
        // which may be null until AdManager sets it.
        if (this.adManager != null && this.adManager.lifecycle != null) {
            this.adManager.lifecycle.onStart();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (this.adManager != null && this.adManager.lifecycle != null) {
            this.adManager.lifecycle.onStop();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.adManager != null && this.adManager.lifecycle != null) {
            this.adManager.lifecycle.onPause();
        }
    }

    public final class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Read when the adapter is constructed in onCreate. The array's length sets the page count
         * and its entries label the tabs.
         */
        public String tabNames[] = BaseActivity.this.getResources().getStringArray(R.array.tab_names);

        @Override
        public int getCount() {
            return this.tabNames.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Creating a page also stores it in the activity's field. FragmentPagerAdapter calls
            // getItem only when it holds no fragment for that page, so after the framework
            // restores fragments these fields can stay null. Positions other than 0 and 1 return
            // null.
            switch (position) {
                case 0:
                    fileTabFragment = new OptionsFragment();
                    return fileTabFragment;
                case 1:
                    conversionsFragment = new ConversionsFragment();
                    return conversionsFragment;
                case 2:
                    return null;
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.tabNames[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, which tells the pager that every page object has
            // changed whenever it asks.
            return -2;
        }

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }
    }

    /**
     * Offers convert, cut and join for one file. Each choice adds the path to the existing
     * selection rather than replacing it, then opens the converter in mode 1 or the matching
     * activity. The dialog is built on the shared activity reference, and it is not shown if this
     * activity is already destroyed.
     */
    public final void showActionDialog(String audio) {
        final String audio_path = audio;
        CharSequence options[] = {getString(R.string.convert_1), getString(R.string.cut), getString(R.string.join)};
        AlertDialog.Builder builder = new AlertDialog.Builder(AppContextHolder.getInstance().activity);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        SelectionStore.getInstance().selectedPaths.add(audio_path);
                        converter.showDialog(1);
                        break;
                    case 1:
                        SelectionStore.getInstance().selectedPaths.add(audio_path);
                        startActivity(new Intent(BaseActivity.this, CutterActivity.class));
                        break;
                    case 2:
                        SelectionStore.getInstance().selectedPaths.add(audio_path);
                        startActivity(new Intent(BaseActivity.this, JoinerActivity.class));
                        break;
                }
                // Runs after every choice, including an index outside 0 to 2, so the list dialog
                // always closes.
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.cancel, new DismissListener());
        AlertDialog dialog = builder.create();
        if (isDestroyed()) {
            return;
        }
        dialog.show();
    }
}
