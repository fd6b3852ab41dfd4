/*
 * Shows an exit screen that lists other apps in a grid and asks the user to confirm leaving. On
 * create, checkFetchInterval compares the fetch time saved in PrefStore with now. It then either
 * rebuilds the grid from the cached JSON or starts fetchExitApps, whose success stores the new
 * body and time and runs checkFetchInterval again, which this time reads the cache.
 * populateAppList fills the three static lists in matching order, one entry per app, and hands
 * them to AppGridAdapter. The back button opens a rating and exit dialog, whose Yes path uses the
 * interstitial ad that onCreate creates after the list check.
 */
package com.jalnonia.autocutout.backgroundchanger.SplashExit.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnonia.autocutout.backgroundchanger.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.AppGridAdapter;
import api.ApiClient;
import config.AppConfig;
import storage.PrefStore;

public class BackActivity extends AppCompatActivity {

     /**
      * Link of the app last tapped in the grid; it is overwritten on each tap and only used to
      * build the view intent.
      */
     private Uri selectedUri;

     /**
      * Icon URLs, names and links share one index per app and are filled together in
      * populateAppList. Being static, they keep the last parsed list across instances of this
      * activity, and they are cleared only when a non-empty data array is parsed.
      */
     public static ArrayList<String> iconUrls = new ArrayList<>();
     public static ArrayList<String> appNames = new ArrayList<>();
     public static ArrayList<String> appLinks = new ArrayList<>();

    private InterstitialAd interstitialAd;

    /**
     * Whole hours between now and the stored fetch time; set to 0 when either time fails to parse,
     * which counts as a fresh cache.
     */
    private int hoursSinceFetch;
    /**
     * Becomes true only after a successful response, stopping populateAppList from requesting
     * again when the cache is empty or unusable. A failed request leaves it false, so a later call
     * can still fetch.
     */
    private boolean hasFetched = false;

    private GridView appGrid;
    private PrefStore prefs;

    /**
     * Runs the request on a new thread; the server path ends with AppConfig.appCode. Nothing is
     * stored or shown on failure, so the grid stays as it was.
     */
    private void fetchExitApps() {
        new Thread(new Runnable() {
            public void run() {
                ApiClient.request("", "exit_15/" + AppConfig.appCode, false, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(int code, String body) {
                        // Set before the list is rebuilt, so an empty or unreadable body, or an
                        // empty "data" array, in this response does not start yet another fetch.
                        hasFetched = true;
                        System.out.println( "Response-" + body);
                        System.out.println( "Code-" + code);
                        // The raw body is cached as it arrives and only parsed later in
                        // populateAppList, so a body that is not valid JSON is still saved.
                        prefs.putString("exit_json", body);
                        // Saving the time first makes the check below see an age of 0 hours, so it
                        // reads the cache instead of fetching again.
                        saveFetchTime();
                        checkFetchInterval();
                    }
                    @Override
                    public void onFailure(int code, String body) {}
                });
            }
        }).start();
    }


    private void initViews() {
        appGrid =  (GridView)findViewById(R.id.gvAppList);
    }


    private void loadAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void checkFetchInterval()
    {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dft = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String systemDateTime = dft.format(cal.getTime());
        String storedDateTime = prefs.getString("time_of_get_app_EXIT");
        try {
            Date date1 = dft.parse(systemDateTime);
            Date date2 = dft.parse(storedDateTime);
            // Integer division truncates to whole hours. A fetch 7 h 30 m ago gives 27,000,000 /
            // 3,600,000 = 7, so the cache is stale; 5 h 59 m ago gives 5, so the cache is used.
            hoursSinceFetch = (int) ((date1.getTime() - date2.getTime()) / (60 * 60 * 1000));
        } catch (Exception e) {
            // An empty or missing stored time, as on first run, lands here and gives 0 hours, so
            // the cache is read; if that cache is empty, populateAppList starts the first fetch.
            hoursSinceFetch = 0;
            e.printStackTrace();
        }

        // Use the cached list if it is younger than 6 hours or there is no network
        if (hoursSinceFetch >= 0 && hoursSinceFetch < 6 || !isNetworkAvailable()) {
            populateAppList();
        } else {
            // Reached when a network is up and the cache is 6 hours old or more, or the age is
            // negative, as after the device clock is set back.
            fetchExitApps();
        }
    }

    private InterstitialAd createInterstitialAd() {
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(AppConfig.adUnitId);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading the next ad as soon as one is closed keeps one ready for a later exit.
                loadAd();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
        return ad;
    }

    /**
     * Shows the ad only if one has finished loading; otherwise does nothing.
     */
    private void showAdIfLoaded() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }


    private void populateAppList() {
        // Reads the body stored by fetchExitApps. The three lists keep their previous contents
        // unless the data array has at least one entry.
        String jsonStr = prefs.getString("exit_json");
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject rootObject = new JSONObject(jsonStr);
                JSONArray dataArr = rootObject.getJSONArray("data");
                if (dataArr.length() > 0) {
                    iconUrls.clear();
                    appNames.clear();
                    appLinks.clear();
                    // Each entry must have application_name, application_link and icon. A missing
                    // key throws JSONException partway through, leaving the lists with the entries
                    // before it, and leads to a fetch if none has succeeded yet.
                    for (int i = 0; i < dataArr.length(); i++) {
                        JSONObject obj = dataArr.getJSONObject(i);
                        String name = obj.getString("application_name");
                        String link = obj.getString("application_link");
                        String img = obj.getString("icon");

                        System.out.println("photo_name -" + name);
                        System.out.println("photo_link -" + link);
                        System.out.println("photo_icon -" + img);

                        // The icon field is a file name joined to a fixed image base URL.
                        iconUrls.add("http://apps.example/images/" + img);
                        appNames.add(name);
                        appLinks.add(link);
                    }

                    AppGridAdapter adapter = new AppGridAdapter(BackActivity.this, appLinks, iconUrls, appNames);
                    // Setting the adapter is posted to the UI thread, since this method is also
                    // reached from the request callback.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            appGrid.setAdapter(adapter);
                        }
                    });
                }
                else if (!hasFetched){
                    fetchExitApps();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (!hasFetched) {
                    fetchExitApps();
                }
            }
        }
        else if (!hasFetched) {
            fetchExitApps();
        }
        // The click listener is set on each call, whether or not the grid got new data, and reads
        // the static lists at tap time.
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Wrap positions beyond the list size back into range
                if (position / appLinks.size() >= 1) {
                    // With 4 links and position 9, newpos is 9 / 4 = 2 and position becomes 9 - 8
                    // = 1.
                    int newpos = position / appLinks.size();
                    position = position - (appLinks.size() * newpos);
                    selectedUri = Uri.parse(appLinks.get(position));
                }
                selectedUri = Uri.parse(appLinks.get(position));
                // The link is opened with a view intent; the toast below shows if no installed app
                // can handle it.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, selectedUri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(BackActivity.this, "You don't have Google Play installed",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Counts a network that is still connecting as available; with no active network it returns
     * false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * Writes the same dd-MM-yyyy HH:mm:ss pattern that checkFetchInterval parses. Changing one
     * pattern without the other makes the parse fail, so the age reads as 0.
     */
    void saveFetchTime()
    {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dft = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String systemDateTime = dft.format(cal.getTime());
        prefs.putString("time_of_get_app_EXIT", systemDateTime);
    }

    /**
     * Replaces the default back behaviour: the activity stays until a dialog button is tapped.
     * Touching outside the dialog closes it and leaves the user on this screen.
     */
    public void onBackPressed() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.back_dailog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        final ImageView imgExitYes = (ImageView) dialog.findViewById(R.id.img_exit_yes);
        ImageView imgExitNo = (ImageView) dialog.findViewById(R.id.img_exit_no);
        final ImageView smile1 = (ImageView) dialog.findViewById(R.id.smile_1);
        final ImageView smile2 = (ImageView) dialog.findViewById(R.id.smile_2);
        final ImageView smile3 = (ImageView) dialog.findViewById(R.id.smile_3);
        final ImageView smile4 = (ImageView) dialog.findViewById(R.id.smile_4);
        final ImageView smile5 = (ImageView) dialog.findViewById(R.id.smile_5);

        // Tapping star n shows the filled image for stars 1 through n and the empty star_1 image
        // for the rest. Stars 1 and 2 only change images.
        smile1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smile1.setImageDrawable(getResources().getDrawable(R.drawable.fill_1));
                smile2.setImageDrawable(getResources().getDrawable(R.drawable.star_1));
                smile3.setImageDrawable(getResources().getDrawable(R.drawable.star_1));
                smile4.setImageDrawable(getResources().getDrawable(R.drawable.star_1));
                smile5.setImageDrawable(getResources().getDrawable(R.drawable.star_1));
            }
        });

        smile2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smile2.setImageDrawable(getResources().getDrawable(R.drawable.fill_2));
                smile1.setImageDrawable(getResources().getDrawable(R.drawable.fill_1));
                smile3.setImageDrawable(getResources().getDrawable(R.drawable.star_1));
                smile4.setImageDrawable(getResources().getDrawable(R.drawable.star_1));
                smile5.setImageDrawable(getResources().getDrawable(R.drawable.star_1));
            }
        });


        smile3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smile3.setImageDrawable(getResources().getDrawable(R.drawable.fill_3));
                smile1.setImageDrawable(getResources().getDrawable(R.drawable.fill_1));
                smile2.setImageDrawable(getResources().getDrawable(R.drawable.fill_2));
                smile4.setImageDrawable(getResources().getDrawable(R.drawable.star_1));
                smile5.setImageDrawable(getResources().getDrawable(R.drawable.star_1));
                // Star 3 also thanks the user but opens no store page.
                Toast.makeText(BackActivity.this, "Thank You For given Review..", Toast.LENGTH_LONG).show();
            }
        });
        smile4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smile4.setImageDrawable(getResources().getDrawable(R.drawable.fill_4));
                smile1.setImageDrawable(getResources().getDrawable(R.drawable.fill_1));
                smile2.setImageDrawable(getResources().getDrawable(R.drawable.fill_2));
                smile3.setImageDrawable(getResources().getDrawable(R.drawable.fill_3));
                smile5.setImageDrawable(getResources().getDrawable(R.drawable.star_1));
                // Stars 4 and 5 open this app's own store page, built from getPackageName().
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(BackActivity.this, "You don't have Google Play installed",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        smile5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smile5.setImageDrawable(getResources().getDrawable(R.drawable.fill_5));
                smile1.setImageDrawable(getResources().getDrawable(R.drawable.fill_1));
                smile2.setImageDrawable(getResources().getDrawable(R.drawable.fill_2));
                smile3.setImageDrawable(getResources().getDrawable(R.drawable.fill_3));
                smile4.setImageDrawable(getResources().getDrawable(R.drawable.fill_4));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(BackActivity.this, "You don't have Google Play installed",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        imgExitNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // No returns to StartActivity and finishes this one, so pressing back there does
                // not come back here.
                Intent in = new Intent(BackActivity.this, StartActivity.class);
                startActivity(in);
                finish();
            }
        });


        imgExitYes.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // When interstitialAd.isLoaded() holds, ThankYouActivity is started before the ad is
                // shown. Otherwise finishAffinity closes every activity of this task below and
                // including this one.
                if (interstitialAd.isLoaded()) {
                    startActivity(new Intent(BackActivity.this, ThankYouActivity.class));
                    showAdIfLoaded();
                }
                else{
                    finishAffinity();

                }
            }
        });
        dialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);

        // The grid must exist before checkFetchInterval, since populateAppList sets its adapter
        // and click listener.
        initViews();

        // prefs must be set before checkFetchInterval, which reads it and, through a fetch, writes
        // it.
        prefs = PrefStore.from(this);

        checkFetchInterval();

        // Created after the list check. The exit dialog calls interstitialAd.isLoaded() without a null
        // check, relying on it being set here.
        interstitialAd = createInterstitialAd();
        loadAd();
    }


    @Override
    protected void onResume() {
        super.onResume();


    }


}
