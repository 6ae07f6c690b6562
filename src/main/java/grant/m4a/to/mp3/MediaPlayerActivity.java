/*
 * Plays one media entry given by the "PATH" and "MEDIA_TYPE" extras; only media type 1 is played
 * here. Playback uses a VideoView whose controller stays on screen. The title and extension come
 * from the file name, taken from a plain path or a content URI depending on
 * StorageUtils.usesFilePaths. On a playback error, a dialog offers three listeners; the static
 * store helpers build search links from fileExtension and take the activity as a parameter.
 */
package grant.m4a.to.mp3;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;

import ads.AdManager;
import common.StorageUtils;
import app.listeners.CloseActivityListener;
import app.listeners.PlaybackChoiceListener;
import app.listeners.PlaybackRetryListener;
import app.paths.PathUtils;
import app.util.AppUtils;


import java.util.Locale;

public class MediaPlayerActivity extends AppCompatActivity
{
	/* * * M E D I A   C O N T R O L L E R * * */
	public MediaController mediaController = null;
	
	/* * * W I D G E T * * */
	public VideoView videoView;
	
	/* * * M E D I A    T Y P E * * */
	public int mediaType = 1;
	
	/* * * F I L E    E X T E N S I O N * * */
	public String fileExtension;
	
	/* * * F I L E   N A M E * * */
	public String fileName;
	
	/* * * F I L E   P A T H * * */
	public String filePath;
	
	/* * * A D   M O B * * */
	public AdManager adManager = null;

	public static final int ERROR_NONE = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_media_player);
		
		// Receive file location
		filePath = getIntent().getExtras().getCharSequence("PATH").toString();
		// Both extras must be present as CharSequence values, and MEDIA_TYPE must be numeric, or
		// parseInt throws NumberFormatException.
		mediaType = Integer.parseInt(getIntent().getExtras().getCharSequence(
				"MEDIA_TYPE").toString());
		
		// Setup action bar
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		
		if (StorageUtils.usesFilePaths()) {
			fileName = PathUtils.getFileName(filePath);
		}
		else {
			DocumentFile df = DocumentFile.fromSingleUri(this, Uri.parse(filePath));
			fileName = df.getName();
		}
		
		// The title and extension are set only when a name was found.
		if (fileName != null) {
			getSupportActionBar().setTitle(fileName);
			// Get extension
			fileExtension = PathUtils.getExtension(fileName);
		}
		
		// Defaults to empty so the error message below can call toUpperCase without a null check.
		if (fileExtension == null) {
			fileExtension = "";
		}
		
		// Stop without a file path
		if (filePath == null) return;
		
		// Only type 1 gets a player; other types show just the toolbar and the ad.
		if (mediaType == 1)
		{	// Play in the video view
			videoView = (VideoView) findViewById(R.id.video);
			// hide() calls show() instead, so the controller stays visible even after its usual
			// timeout.
			mediaController = new MediaController(this)
			{   // Prevent user from totally closing controller
				@Override
				public void hide()
				{ show(); }
			};
			videoView.setVideoURI(Uri.parse(filePath));
			videoView.requestFocus();
			videoView.start();
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer arg0)
				{
					// The controller is attached only once playback is prepared.
					videoView.setMediaController(mediaController);
					mediaController.setAnchorView(videoView);
					mediaController.bringChildToFront(videoView);
					mediaController.requestFocus();
					mediaController.show(); }
			});
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra)
				{   if (!isDestroyed()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MediaPlayerActivity.this);
					// With extension "m4a" the message names ".M4A" twice; the case change uses
					// the device's default locale.
					String errMess = MediaPlayerActivity.this.getString(R.string.app_name)+ " " +
							MediaPlayerActivity.this.getString(R.string.prompt_can_not_play_file) + " ." +
							fileExtension.toUpperCase(Locale.getDefault()) + " " +
							MediaPlayerActivity.this.getString(R.string.prompt_file_1) + "\n\n" +
									MediaPlayerActivity.this.getString(R.string.prompt_install_viewer) + " ." +
							fileExtension.toUpperCase(Locale.getDefault()) + " " +
							MediaPlayerActivity.this.getString(R.string.prompt_file_2);
					
					// The neutral button goes to the store. The positive slot holds the "no" label
					// and closes the screen. The negative slot holds "yes" and goes to
					// PlaybackChoiceListener.
					builder.setCancelable(false)
							.setMessage(errMess)
							.setNeutralButton(
							MediaPlayerActivity.this.getString(R.string.prompt_go_to_store),
							new PlaybackRetryListener(MediaPlayerActivity.this))
							.setPositiveButton(MediaPlayerActivity.this.getString(R.string.no),
									new CloseActivityListener(MediaPlayerActivity.this))
							.setNegativeButton(MediaPlayerActivity.this.getString(R.string.yes),
							new PlaybackChoiceListener(MediaPlayerActivity.this)).create().show();
				}
					// Returning true tells the player the error is handled, so the completion
					// listener is not called.
					return true; }
			});
		}
		
		// Display ad
		adManager = new AdManager(MediaPlayerActivity.this, (LinearLayout) findViewById(R.id.ad_layout));
		adManager.adSpace = (LinearLayout) findViewById(R.id.ad_space);
		adManager.load();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.media_player_menu, menu);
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
		else if (id == R.id.action_share_file)
		{
			AppUtils.shareFile(MediaPlayerActivity.this, filePath);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * With extension "m4a" the search query reads ".m4a+audio+player"; the video variant below
	 * differs only in the word "video".
	 */
	public static void openAudioPlayerStore(MediaPlayerActivity activity)
	{
		String str = "http://play.google.com/store/search?q=."+activity.fileExtension+"+audio+player&c=apps";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(str));
		activity.startActivity(intent);
	}
	
	public static void openVideoPlayerStore(MediaPlayerActivity activity)
	{
		String str = "http://play.google.com/store/search?q=."+activity.fileExtension+"+video+player&c=apps";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(str));
		activity.startActivity(intent);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (adManager != null) {
			AdManager.Banner banner = adManager.banner;
			if (banner != null) banner.onPause();
		}
		// Runs on every pause and sets fade animations for the screen change that is taking place.
		this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	@Override
	public void onStart() {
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
