/*
 * Builds a reorderable list of audio entries to join. Entries come from SelectionStore if another
 * screen has filled it; otherwise a permission request is made with a JoinerPermissionCallback.
 * refreshFileList rebuilds every row from files. It draws each row's 1-based position as a bitmap
 * and gives the row play and delete listeners tied to that index. Dragging swaps entries in files
 * and rebuilds the rows a second later. The join button opens JoinSettingsDialog only when there
 * are at least two entries.
 */
package grant.m4a.to.mp3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;

import ads.AdManager;
import conversion.JoinSettingsDialog;
import app.media.FilePicker;
import files.FileUtils;
import common.MessageHelper;
import common.StorageUtils;
import app.listeners.JoinerPermissionCallback;
import app.paths.PathUtils;
import prefs.PrefsHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jmedeisis.draglinearlayout.DragLinearLayout;

import state.SelectionStore;

import java.util.ArrayList;

public class JoinerActivity extends AppCompatActivity {
	
	/* * * F I L E    H E L P E R * * */
	public FilePicker fileHelper;
	
	/* * * E X T E N S I O N S    I N    T H I S   A C T I V I T Y * * */
	public static final String[] SUPPORTED_EXTENSIONS = {"m4a", "m4b", "m4p", "m4r"};
	
	/**
	 * Sets the join order and is the index source for the row listeners, so the rows must be
	 * rebuilt after any change to it.
	 */
	public ArrayList<String> files = new ArrayList<>();
	
	public DragLinearLayout container = null;
	
	/* * * A D   M O B * * */
	public AdManager adManager = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as in the other activities.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_join);
		new PrefsHelper.Loader(this);
		
		fileHelper = new FilePicker(this);
		
		// Setup action bar
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.join));
		
		// Get container
		container = (DragLinearLayout) findViewById(R.id.container);
		
		if (SelectionStore.getInstance().selectedPaths.size() > 0) {
			files.addAll(SelectionStore.getInstance().selectedPaths);
			refreshFileList();
		}
		else {
			FileUtils.requestPermission(JoinerActivity.this,
					new JoinerPermissionCallback(this));
		}
		
		updateInfoVisibility();
		
		findViewById(R.id.cut_song).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				view.setVisibility(View.INVISIBLE);
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						view.setVisibility(View.VISIBLE);
						// Joining needs at least two entries; with fewer, only a message is shown.
						if (files.size() > 1) {
							JoinSettingsDialog dialog = new JoinSettingsDialog(
									JoinerActivity.this);
							dialog.baseActivity = JoinerActivity.this;
							dialog.show(files, 3);
						}
						else {
							MessageHelper.show(JoinerActivity.this,
									getString(R.string.prompt_select_two_file));
						}
					}
				}, 50);
			}
		});
		
		// Display ad
		adManager = new AdManager(JoinerActivity.this, (LinearLayout) findViewById(R.id.ad_layout));
		adManager.adSpace = (LinearLayout) findViewById(R.id.ad_space);
		adManager.load();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (adManager != null) {
			adManager.showAd();
		}
	}
	
	/**
	 * The drag-and-drop hint appears only when there are rows to drag.
	 */
	public void updateInfoVisibility()
	{
		if (files.size() > 0) {
			findViewById(R.id.drag_drop_info).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.drag_drop_info).setVisibility(View.GONE);
		}
	}
	
	public void refreshFileList()
	{
		// Clearing first keeps rows from being added twice, because every entry in files gets a
		// new row below.
		container.removeAllViews();
		
		for (int i = 0; i < files.size(); i++)
		{
			View v = View.inflate(this, R.layout.item_joiner, null);
			
			String filename;
			
			if (StorageUtils.usesFilePaths()) {
				filename = PathUtils.getFileName(files.get(i));
			}
			else {
				DocumentFile df = DocumentFile.fromSingleUri(this, Uri.parse(files.get(i)));
				filename = df.getName();
			}
			
			((TextView) v.findViewById(R.id.file_name)).setText(filename);
			
			ImageView icon = (FloatingActionButton) v.findViewById(R.id.count);
			
			// Left alignment makes x = 0 the left edge of the text, which matches the bitmap width
			// measured below.
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(40);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.LEFT);
			
			String text = ""+(i+1);
			
			// The bitmap is sized to the text. If ascent is -37 and descent 10, the baseline is
			// 37, the height is 47, and the glyphs start at row 0. The int casts drop fractions.
			// Without font data (Robolectric's legacy graphics) the metrics are 0; a bitmap needs 1x1.
			float baseline = -paint.ascent(); // ascent() is negative
			int width = Math.max(1, (int) (paint.measureText(text) + 0.0f));
			int height = Math.max(1, (int) (baseline + paint.descent() + 0.0f));
			Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(b);
			// Drawing at the baseline puts the top of the tallest glyph at row 0 of the bitmap.
			canvas.drawText(text, 0, baseline, paint);
			
			icon.setImageBitmap(b);
			
			// The listeners keep i, so after a swap they point at the old positions until the next
			// refresh.
			v.findViewById(R.id.play).setOnClickListener(
					new PlayClickListener(JoinerActivity.this, i));
			
			v.findViewById(R.id.delete).setOnClickListener(
					new DeleteClickListener(i, v, JoinerActivity.this));
			
			// The cv child works as the drag handle, so the row can be dragged from that view.
			container.addDragView(v, v.findViewById(R.id.cv));
		}
		
		// Set again on every refresh; each call replaces the previous swap listener.
		container.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
			@Override
			public void onSwap(View firstView, final int firstPosition, View secondView, final int secondPosition) {
				// Dragging the first row below the second turns files [a, b, c] into [b, a, c].
				String first = files.get(firstPosition);
				String second = files.get(secondPosition);
				files.set(firstPosition, second);
				files.set(secondPosition, first);
				
				// Until this runs after 1000 ms, row numbers and listener indexes still follow the
				// old order.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshFileList();
					}
				}, 1000);
			}
		});
		
		// Runs again because files may have changed since onCreate.
		updateInfoVisibility();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.join_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			if (adManager != null) {
				adManager.showAd();
			}
			return true;
		}
		else if (id == R.id.action_new) {
			// Uses the same permission flow that onCreate uses when the store is empty.
			FileUtils.requestPermission(JoinerActivity.this,
					new JoinerPermissionCallback(this));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onStart() {
		// banner may be null, so each lifecycle callback checks both adManager and banner before
		// passing the event on.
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
