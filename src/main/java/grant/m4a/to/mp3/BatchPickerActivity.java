/*
 * Shows the files passed in through the "FILES" intent extra and offers cut, join and convert
 * actions, shown or hidden by how many files there are. onCreate sets up the toolbar, a
 * RecyclerView adapter built from that list and the three buttons. Each button first copies
 * selectedFiles into the shared SelectionStore, then opens CutterActivity or JoinerActivity or the
 * conversion dialog, so the next screen gets the list from that store. Button visibility changes
 * only when updateButtonVisibility runs, so code that changes selectedFiles needs to call it. The
 * lifecycle callbacks pass their events on to the ad banner when one exists.
 */
package grant.m4a.to.mp3;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.conversions.BatchPickerAdapter;
import ads.AdManager;
import app.conversion.ConversionSettingsDialog;
import app.media.FilePicker;
import files.FileUtils;
import app.listeners.BatchPickerPermissionListener;


import state.SelectionStore;

import java.util.ArrayList;

public class BatchPickerActivity extends AppCompatActivity {
	

	/* * * A R R A Y   -   L I S T S * * * */
	public ArrayList<String> selectedFiles = null;
	
	
	/* * * R E C Y C L E R   V I E W * * * */
	public RecyclerView mRecyclerView = null;
	public BatchPickerAdapter adapter = null;
		
	/* * * F I L E   H E L P E R * * * */
	public FilePicker fileHelper;
	
	
	// * * * C O N V E R S I O N   S E T T I N G S   D I A L O G  * * * //
	public ConversionSettingsDialog converter = null;
	
	/* * * E X T E N S I O N S    I N    T H I S   A C T I V I T Y * * */
	public static final String[] SUPPORTED_EXTENSIONS = {"m4a", "m4b", "m4p", "m4r"};
	
	/* * * A D   M O B * * */
	public AdManager adManager = null;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; Android throws if the content
		// view is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_batch_picker);
	
		fileHelper = new FilePicker(this);
		
		 // Setup action bar
		 setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		 getSupportActionBar().setDisplayShowHomeEnabled(true);
		 getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		 getSupportActionBar().setTitle(getString(R.string.file_picker));
		 
		 // Receive selected files
		 selectedFiles = getIntent().getStringArrayListExtra("FILES");
		 converter = new ConversionSettingsDialog(BatchPickerActivity.this);
		 converter.batchActivity = BatchPickerActivity.this;
		 
		// Create adapter
		mRecyclerView = (RecyclerView) findViewById(R.id.rv);
		// use a linear layout manager
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setHasFixedSize(true);
		// The adapter gets the same list that the button logic below reads through selectedFiles.
		adapter = new BatchPickerAdapter(this, selectedFiles);
		mRecyclerView.setAdapter(adapter);
		
		// selectedFiles comes straight from the "FILES" extra and this call runs size() on it, so
		// the extra has to be present.
		updateButtonVisibility();
		
		findViewById(R.id.cut_holder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Hiding the button for 50 ms gives visible click feedback; the action runs only
				// after the button is shown again.
				view.setVisibility(View.INVISIBLE);
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						view.setVisibility(View.VISIBLE);
						// Clearing before addAll leaves the store holding exactly this screen's
						// files, with nothing left from an earlier selection.
						SelectionStore.getInstance().selectedPaths.clear();
						SelectionStore.getInstance().selectedPaths.addAll(selectedFiles);
						Intent intent = new Intent(BatchPickerActivity.this, CutterActivity.class);
						startActivity(intent);
					}
				}, 50);
			}
		});
		
		findViewById(R.id.join_holder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				view.setVisibility(View.INVISIBLE);
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						view.setVisibility(View.VISIBLE);
						SelectionStore.getInstance().selectedPaths.clear();
						SelectionStore.getInstance().selectedPaths.addAll(selectedFiles);
						Intent intent = new Intent(BatchPickerActivity.this, JoinerActivity.class);
						startActivity(intent);
					}
				}, 50);
			}
		});
		
		findViewById(R.id.convert_holder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				view.setVisibility(View.INVISIBLE);
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						view.setVisibility(View.VISIBLE);
						SelectionStore.getInstance().selectedPaths.clear();
						SelectionStore.getInstance().selectedPaths.addAll(selectedFiles);
						// The store is filled before the dialog opens, the same as for the cut and
						// join buttons.
						converter.showDialog(1);
					}
				}, 50);
			}
		});
		 
		 // Display ad
		 adManager = new AdManager(BatchPickerActivity.this, 
				 (LinearLayout) findViewById(R.id.ad_layout));
		 adManager.adSpace = (LinearLayout) findViewById(R.id.ad_space);
		 adManager.load();
 	}
	
	/**
	 * GONE rather than INVISIBLE, so a hidden button gives up its space in the layout; the cut and
	 * join setters below do the same.
	 */
	public void setConvertVisible(boolean b)
	{
		if (b) {
			findViewById(R.id.convert_holder).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.convert_holder).setVisibility(View.GONE);
		}
	}
	public void setCutVisible(boolean b)
	{
		if (b) {
			findViewById(R.id.cut_holder).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.cut_holder).setVisibility(View.GONE);
		}
	}
	public void setJoinVisible(boolean b)
	{
		if (b) {
			findViewById(R.id.join_holder).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.join_holder).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Worked cases: 0 files hides convert and the whole menu holder; 1 file shows convert and cut
	 * and hides join; 3 files shows convert and join and hides cut.
	 */
	public void updateButtonVisibility()
	{
		// For an empty list cut and join are set visible, but the menu holder that contains them
		// is hidden further down.
		if (selectedFiles.size() == 0) {
			setConvertVisible(false);
			setCutVisible(true);
			setJoinVisible(true);
		}
		
		if (selectedFiles.size() > 0) {
			setConvertVisible(true);
		}
		else {
			setConvertVisible(false);
		}
		
		// A single file can be cut but not joined; two or more can be joined but not cut.
		if (selectedFiles.size() == 1) {
			setCutVisible(true);
			setJoinVisible(false);
		}
		else if (selectedFiles.size() > 1) {
			setCutVisible(false);
			setJoinVisible(true);
		}
		
		if (selectedFiles.size() == 0) {
			findViewById(R.id.menu_holder).setVisibility(View.GONE);
		}
		else {
			findViewById(R.id.menu_holder).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.file_picker_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// finish is called first and the ad is shown afterwards; back presses follow the same
		// order.
		if (id == android.R.id.home) {
			finish();
			if (adManager != null) {
				adManager.showAd();
			}
			return true;
		}
		else if (id == R.id.action_add_files)
		{
			// Adding files goes through a permission request, and BatchPickerPermissionListener
			// gets the result.
			FileUtils.requestPermission(BatchPickerActivity.this,
					new BatchPickerPermissionListener(this));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (adManager != null) {
			adManager.showAd();
		}
	}
	
	@Override
	public void onStart() {
		// The banner can be null, for example before load has set it up, so this callback and
		// every other lifecycle callback below checks both adManager and banner.
		super.onStart();
		if (adManager != null) {
			AdManager.Banner banner = adManager.banner;
			if (banner != null) banner.onStart();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adManager != null) {
			AdManager.Banner banner = adManager.banner;
			if (banner != null) banner.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adManager != null) {
			AdManager.Banner banner = adManager.banner;
			if (banner != null) banner.onPause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (adManager != null) {
			AdManager.Banner banner = adManager.banner;
			if (banner != null) banner.onStop();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adManager != null) {
			AdManager.Banner banner = adManager.banner;
			if (banner != null) banner.onDestroy();
		}
	}
}
