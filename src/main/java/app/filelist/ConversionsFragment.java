/*
 * Shows the list of finished conversions, a progress bar for the running job and a card for queued
 * requests. All three are driven by broadcasts on "m4a.request.broadcast", whose M4A_WORKING code
 * picks the update. The receiver is registered in onResume and unregistered in onDestroy. The
 * cancel button sends the execution id taken from the latest progress broadcast, and one second
 * later ShowRequestBarTask re-evaluates the bar. Every method reaches the activity through
 * AppContextHolder and the views through rootView, which onCreateView sets.
 */
package app.filelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.ffmpegkit.FFmpegKitConfig;

import grant.m4a.to.mp3.BaseActivity;
import grant.m4a.to.mp3.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.conversions.ConversionsAdapter;
import app.conversions.RequestListAdapter;
import app.conversion.ConversionRequest;
import app.conversion.RequestStorage;
import app.media.DefaultStorage;
import model.ConversionItem;
import prefs.PrefsHelper;
import state.AppContextHolder;
import common.StorageUtils;
import rating.AppRater;
import rating.DontAskListener;
import rating.NoThanksListener;
import rating.RateListener;
import rating.RatingImageListener;

public class ConversionsFragment extends Fragment {
    public static final int NO_ID = 0;
    public View rootView;
    /**
     * Loads the saved conversion items. loadMedia and refreshMedia both read through it, so
     * onCreateView creates it before the first loadMedia call.
     */
    public PrefsHelper mediaLoader = null;
    public ArrayList<ConversionItem> mediaItems = null;
    public RecyclerView mediaList = null;
    public RecyclerView requestList = null;

    public RequestListAdapter queueAdapter = null;
    public ConversionsAdapter mediaAdapter = null;
    /**
     * Holds -1 until a code-1 broadcast supplies an id, so a cancel pressed before any progress
     * arrives sends -1.
     */
    public long executionId = -1;
    public Typeface typeface;

    /**
     * Each code is checked with its own if, so one broadcast can trigger one branch only. Codes: 1
     * progress, 2 failed, 3 cancelled, 4 one item complete, 5 refresh only, 6 run finished.
     */
    class ConversionStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("m4a.request.broadcast")) {
                String cmd = intent.getStringExtra("M4A_WORKING");
                // A missing or non-numeric M4A_WORKING extra makes parseInt throw, so every sender
                // must put a numeric string there.
                int replyType = Integer.parseInt(cmd);

                if (replyType == 1) {
                    if (rootView != null) {
                        rootView.findViewById(R.id.request_bar).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.no_media_prompt).setVisibility(View.GONE);
                    }
                    String executedItem = intent.getStringExtra("M4A_BROADCAST_FILE_NAME");
                    String requestType = intent.getStringExtra("M4A_BROADCAST_REQUEST_TYPE");
                    // Stored on the fragment so the cancel button can name this execution in its
                    // cancel broadcast.
                    executionId = intent.getLongExtra("M4A_BROADCAST_EXECUTION_ID", -1L);
                    long elapsedMs = intent.getLongExtra("M4A_BROADCAST_DURATION", 0L);
                    int progress = intent.getIntExtra("M4A_BROADCAST_PROGRESS", 0);
                    // Progress is clamped to 0..100 before display, for example 130 becomes 100
                    // and -5 becomes 0.
                    if (progress > 100)
                        progress = 100;
                    if (progress < 0)
                        progress = 0;

                    if (rootView != null) {

                        String outputType = "";
                        if (requestType != null) {
                            if (!requestType.isEmpty()) {
                                // Codes 1, 3 and 2 select the converting, cut and join labels. Any
                                // other code, or a null or empty type, leaves the label empty, and
                                // only " (n%)" follows.
                                int actionType = ConversionRequest.actionCode(requestType);
                                if (actionType != 0) {
                                    if (actionType == 1) {
                                        outputType = AppContextHolder.getInstance().activity.getString(R.string.prompt_converting);
                                    }
                                    if (actionType == 3) {
                                        outputType = AppContextHolder.getInstance().activity.getString(R.string.prompt_cut);
                                    }
                                    if (actionType == 2) {
                                        outputType = AppContextHolder.getInstance().activity.getString(R.string.prompt_join);
                                    }
                                }
                            }
                        }
                        ((TextView) rootView.findViewById(R.id.request_info)).setText(
                                executedItem + "\n" +
                                        String.format("%02d:%02d:%02d",
                                                TimeUnit.MILLISECONDS.toHours(elapsedMs),
                                                TimeUnit.MILLISECONDS.toMinutes(elapsedMs) % TimeUnit.HOURS.toMinutes(1),
                                                TimeUnit.MILLISECONDS.toSeconds(elapsedMs) % TimeUnit.MINUTES.toSeconds(1)) +
                                        "\n" + outputType +
                                        " (" + progress + "%)");

                        if (progress <= 100) {
                            ((ProgressBar) rootView.findViewById(R.id.request_progress)).setProgress(progress);
                        }
                    }
                }

                if (replyType == 5) {
                    if (mediaAdapter != null) {
                        refreshMedia();
                    }
                }

                // The toast is shown only while the app is in the foreground. The list and the
                // queue card are both refreshed because a finished item leaves the queue and joins
                // the results.
                if (replyType == 4) {
                    if (!StorageUtils.isInBackground(AppContextHolder.getInstance().activity)) {
                        Toast.makeText(AppContextHolder.getInstance().activity, AppContextHolder.getInstance().activity.getString(R.string.prompt_conversion_complete), Toast.LENGTH_SHORT).show();
                    }
                    if (mediaAdapter != null) {
                        refreshMedia();
                    }
                    if (rootView != null) {
                        updateQueueCard();
                    }
                }

                // The run is over, so the progress bar is hidden and the results list reloaded
                // before the rating check counts its items.
                if (replyType == 6) {
                    if (rootView != null) {
                        rootView.findViewById(R.id.request_bar).setVisibility(View.GONE);
                    }
                    if (mediaAdapter != null) {
                        refreshMedia();
                    }
                    // The rating prompt is considered only when at least five results are listed,
                    // and only when the host activity holds no rater yet.
                    if (mediaAdapter.getItemCount() >= 5) {
                        // Ask for a rating once enough conversions exist
                        BaseActivity hostActivity = AppContextHolder.getInstance().activity;
                        if (hostActivity.rater == null) {
                            AppRater rater = new AppRater(hostActivity);
                            rater.daysUntilPrompt = 1;
                            rater.launchesUntilPrompt = 2;
                            AppRater.appName = hostActivity.getString(R.string.app_name).toLowerCase(Locale.getDefault());
                            SharedPreferences prefs = AppRater.activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
                            // After the user opts out, null is stored as the rater, so this check
                            // runs again on each later code-6 broadcast.
                            if (prefs.getBoolean("dontshowagain", false)) {
                                rater = null;
                            } else {
                                SharedPreferences.Editor editor = prefs.edit();
                                // launch_count grows each time this block runs, not once per app
                                // start.
                                long launchCount = prefs.getLong("launch_count", 0L) + 1L;
                                editor.putLong("launch_count", launchCount);
                                long firstLaunch = prefs.getLong("date_firstlaunch", 0L);
                                // The first visit records the current time, which starts the
                                // waiting period.
                                if (firstLaunch == 0L) {
                                    firstLaunch = System.currentTimeMillis();
                                    editor.putLong("date_firstlaunch", firstLaunch);
                                }
                                // With launchesUntilPrompt 2 and daysUntilPrompt 1, the dialog
                                // needs at least two counted visits and 86,400,000 ms since
                                // date_firstlaunch. The first visit (count 1) never shows it.
                                if (launchCount >= rater.launchesUntilPrompt
                                        && System.currentTimeMillis() >= firstLaunch + rater.daysUntilPrompt * 24 * 60 * 60 * 1000) {
                                    Activity raterActivity = AppRater.activity;
                                    ImageView ratingImage = new ImageView(raterActivity);
                                    ratingImage.setImageResource(R.drawable.rating);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(raterActivity);
                                    builder.setView(ratingImage);
                                    builder.setMessage("\n" + raterActivity.getString(R.string.rate_message_one) + " "
                                            + AppRater.appName + " , "
                                            + raterActivity.getString(R.string.rate_message_two) + "\n\n"
                                            + raterActivity.getString(R.string.rate_message_three));
                                    builder.setTitle(raterActivity.getResources().getString(R.string.rate_app));
                                    builder.setNegativeButton(raterActivity.getResources().getString(R.string.no_thanks),
                                            new NoThanksListener());
                                    builder.setNeutralButton(raterActivity.getResources().getString(R.string.dontask),
                                            new DontAskListener());
                                    // The leading spaces are part of the positive button's label
                                    // text.
                                    builder.setPositiveButton("          " + raterActivity.getResources().getString(R.string.rate),
                                            new RateListener(raterActivity, editor));
                                    rater.dialog = builder.create();
                                    // The dialog is built regardless, but shown only while the
                                    // rater's activity is still alive.
                                    if (!raterActivity.isDestroyed()) {
                                        rater.dialog.show();
                                    }
                                    // The listener gets the rater, whose dialog field was just
                                    // set, and the same editor as the Rate button.
                                    ratingImage.setOnClickListener(new RatingImageListener(rater, raterActivity, editor));
                                }
                                // The counter and first-visit time are written whether or not the
                                // dialog appeared.
                                editor.commit();
                            }
                            hostActivity.rater = rater;
                        }
                    }
                }

                // Codes 2 and 3 differ only in their toast: both hide the bar and reload the list,
                // and neither touches the queue card.
                if (replyType == 2) {
                    if (!StorageUtils.isInBackground(AppContextHolder.getInstance().activity)) {
                        Toast.makeText(AppContextHolder.getInstance().activity, AppContextHolder.getInstance().activity.getString(R.string.prompt_conversion_failed), Toast.LENGTH_SHORT).show();
                    }
                    if (rootView != null) {
                        rootView.findViewById(R.id.request_bar).setVisibility(View.GONE);
                    }
                    if (mediaAdapter != null) {
                        refreshMedia();
                    }
                }

                if (replyType == 3) {
                    if (!StorageUtils.isInBackground(AppContextHolder.getInstance().activity)) {
                        Toast.makeText(AppContextHolder.getInstance().activity, AppContextHolder.getInstance().activity.getString(R.string.prompt_conversion_cancelled), Toast.LENGTH_SHORT).show();
                    }
                    if (rootView != null) {
                        rootView.findViewById(R.id.request_bar).setVisibility(View.GONE);
                    }
                    if (mediaAdapter != null) {
                        refreshMedia();
                    }
                }
            }
        }
    }
    public ConversionStatusReceiver conversionReceiver = new ConversionStatusReceiver();


    // Keeps only the first item for each path
    public static ArrayList dedupeByPath(ArrayList listContents) {
        // The first item for each path wins, for example items at /x, /y and /x again give the
        // first /x item and the /y item. Paths are compared with equals through contains.
        ArrayList paths = new ArrayList();
        ArrayList filteredContents = new ArrayList();
        for (ConversionItem item : (ArrayList<ConversionItem>) listContents) {
            if (!paths.contains(item.path)) {
                filteredContents.add(item);
                paths.add(item.path);
            }
        }
        return filteredContents;
    }


    /**
     * Builds a new adapter from the stored conversions after DefaultStorage filtering and
     * de-duplication. refreshMedia depends on the adapter this creates.
     */
    public final void loadMedia() {
        mediaItems = mediaLoader.loadConversions();
        ArrayList shownItems = dedupeByPath(DefaultStorage.filterItems(AppContextHolder.getInstance().activity, mediaItems));
        mediaAdapter = new ConversionsAdapter(this, shownItems);
        mediaList.setAdapter(mediaAdapter);
        ((TextView) rootView.findViewById(R.id.no_media_prompt)).setTypeface(typeface);

        // The empty prompt is shown only when no item is left after filtering.
        if (shownItems.size() >= 1) {
            rootView.findViewById(R.id.no_media_prompt).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.no_media_prompt).setVisibility(View.VISIBLE);
        }
    }


    /**
     * The bar is visible only when the last session and the last completed session both exist and
     * have different ids, meaning a newer session has not completed. If either is null, the bar is
     * hidden.
     */
    public final void updateRequestBar() {
        if (FFmpegKitConfig.getLastSession() == null
                || FFmpegKitConfig.getLastCompletedSession() == null) {
            rootView.findViewById(R.id.request_bar).setVisibility(View.GONE);
        } else if (FFmpegKitConfig.getLastSession().getSessionId() != FFmpegKitConfig.getLastCompletedSession().getSessionId()) {
            rootView.findViewById(R.id.request_bar).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.no_media_prompt).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.request_bar).setVisibility(View.GONE);
        }

        // The queue card is refreshed whichever branch ran above.
        if (rootView != null) {
            updateQueueCard();
        }


    }

    /**
     * Unlike loadMedia, this keeps the existing adapter and swaps its items, so it needs loadMedia
     * to have run first.
     */
    public final void refreshMedia() {
        mediaItems = mediaLoader.loadConversions();
        ArrayList shownItems = dedupeByPath(DefaultStorage.filterItems(AppContextHolder.getInstance().activity, mediaItems));
        mediaAdapter.items = shownItems;
        mediaAdapter.notifyDataSetChanged();
        ((TextView) rootView.findViewById(R.id.no_media_prompt)).setTypeface(typeface);

        if (shownItems.size() >= 1) {
            rootView.findViewById(R.id.no_media_prompt).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.no_media_prompt).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the stored queue and hides batch_holder when it is empty. Otherwise the label shows
     * the queue string and the count, for example "(3)".
     */
    public final void updateQueueCard() {
        ArrayList queue = RequestStorage.loadRequests(AppContextHolder.getInstance().activity);
        if (queueAdapter != null) {
            queueAdapter.records = queue;
            queueAdapter.notifyDataSetChanged();
        }
        if (queue.size() <= 0) {
            rootView.findViewById(R.id.batch_holder).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.batch_holder).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.queue_info)).setText(AppContextHolder.getInstance().activity.getString(R.string.queue) + " (" + queue.size() + ")");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // onCreateView sets up mediaLoader, typeface and mediaList before calling loadMedia,
        // because loadMedia uses all three.
        rootView = inflater.inflate(R.layout.fragment_conversions, container, false);
        mediaLoader = new PrefsHelper(AppContextHolder.getInstance().activity);


        typeface = Typeface.createFromAsset(AppContextHolder.getInstance().activity.getAssets(), "fonts/font.ttf");
        mediaList = rootView.findViewById(R.id.rv);

        mediaList.setLayoutManager(new LinearLayoutManager(AppContextHolder.getInstance().activity));
        mediaList.setHasFixedSize(true);

        loadMedia();

        requestList = (RecyclerView) rootView.findViewById(R.id.request_list);
        requestList.setLayoutManager(new LinearLayoutManager(AppContextHolder.getInstance().activity));
        requestList.setHasFixedSize(true);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        AppContextHolder.getInstance().activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        // The request list gets a fixed 20% of the screen height, for example 2000 px gives 400
        // px.
        int requiredHeight = (20 * height) / 100;
        requestList.getLayoutParams().height = requiredHeight;

        // Does the same work as updateQueueCard, but also creates the adapter, because
        // queueAdapter is still null here.
        ArrayList queue = RequestStorage.loadRequests(AppContextHolder.getInstance().activity);
        queueAdapter = new RequestListAdapter(this, queue);
        requestList.setAdapter(queueAdapter);
        if (queue.size() <= 0) {
            rootView.findViewById(R.id.batch_holder).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.batch_holder).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.queue_info)).setText(AppContextHolder.getInstance().activity.getString(R.string.queue) + " (" + queue.size() + ")");
        }

        rootView.findViewById(R.id.cancel_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The button is hidden for 50 ms, and the cancel broadcast goes out only after
                // that delay.
                view.setVisibility(View.INVISIBLE);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        Intent intent = new Intent();
                        intent.setAction("M4A_BROADCAST_CANCEL_CONVERSION");
                        // Carries the id from the latest code-1 broadcast, or -1 if none has
                        // arrived.
                        intent.putExtra("M4A_BROADCAST_EXECUTION_ID", executionId);
                        AppContextHolder.getInstance().activity.sendBroadcast(intent);
                        // After one second ShowRequestBarTask makes the root visible and
                        // re-evaluates the bar against the session state.
                        new Handler().postDelayed(new ShowRequestBarTask(ConversionsFragment.this), 1000);
                    }
                }, 50);
            }
        });

        // Runs after all views are looked up, because it writes to request_bar, no_media_prompt
        // and the queue card.
        updateRequestBar();

        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // The catch keeps that from crashing destruction.
        try {
            AppContextHolder.getInstance().activity.unregisterReceiver(conversionReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        loadMedia();

        // Re-registered on every resume, and the media list is reloaded first so it reflects
        // conversions finished while away.
        // From API 33 a receiver of the app's own broadcasts is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppContextHolder.getInstance().activity.registerReceiver(conversionReceiver, new IntentFilter("m4a.request.broadcast"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            AppContextHolder.getInstance().activity.registerReceiver(conversionReceiver, new IntentFilter("m4a.request.broadcast"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


}
