/*
 * Runs the settings screen. It binds the interval seek bar, the time-unit spinner and the enable
 * checkbox to the INTERVAL, TIME_UNIT and ENABLED keys in shared preferences. While the feature is
 * enabled, every change restarts Wallservice and refreshes the status notification through
 * NotificationHelper. Enabling is refused while IMAGE_COUNT is zero. On each resume it also
 * fetches a JSON list of promoted apps in the background, sorts it by arrange id and shows it in a
 * grid whose taps open each app's store link.
 */
package allaren;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import snapapp.autoscreensaver.wallpaperchanger.Model.ActorAdapter;
import snapapp.autoscreensaver.wallpaperchanger.Model.Actors;
import snapapp.autoscreensaver.wallpaperchanger.PerDay;
import snapapp.autoscreensaver.wallpaperchanger.R;
import snapapp.autoscreensaver.wallpaperchanger.Wallservice;

public class SettingsFragment extends Fragment {
    private Spinner timeUnitSpinner;
    private CheckBox enableCheckBox;
    private SeekBar intervalSeekBar;
    private TextView timeText;
    private View rootView;
    private CardView rateUsCard;
    private CardView moreAppsCard;
    private CheckBox notifyCheckBox;
    private TextView notifyLabel;
    SharedPreferences prefs;
    /**
     * A shared editor field; each listener takes a fresh edit() before writing, so no write
     * depends on an earlier one.
     */
    SharedPreferences.Editor editor;

    private GridView appsGrid;
    ActorAdapter actorAdapter;
    //Api url
    private String apiUrl = "http://www.appcatalog.example/admin/Api";
    /**
     * Backs both the grid adapter and the grid click handler. It starts empty and is replaced only
     * after a successful fetch.
     */
    ArrayList<Actors> actors;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.setting, null);
        startActivity(new Intent(getContext(),PerDay.class));
        timeUnitSpinner = (Spinner) rootView.findViewById(R.id.spTimeUnit);
        enableCheckBox = (CheckBox) rootView.findViewById(R.id.swEnable);
        notifyCheckBox = (CheckBox) rootView.findViewById(R.id.notifEnable);
        timeText = (TextView) rootView.findViewById(R.id.txtTime);
        notifyLabel = (TextView) rootView.findViewById(R.id.tvi2);
        intervalSeekBar = (SeekBar) rootView.findViewById(R.id.sbTime);
        rateUsCard = (CardView) rootView.findViewById(R.id.tvrateus);
        moreAppsCard = (CardView) rootView.findViewById(R.id.tvmore);
        appsGrid = (GridView) rootView.findViewById(R.id.application);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        prefs = getActivity().getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        timeUnitSpinner.setSelection(prefs.getInt(PrefKeys.TIME_UNIT, 0));
        // A missing INTERVAL shows as 1 here. The seek bar below is then set from this text, so
        // both widgets start with the same value.
        timeText.setText(String.valueOf(prefs.getInt(PrefKeys.INTERVAL, 1)));

        intervalSeekBar.setProgress(Integer.valueOf(timeText.getText().toString()));

        // Restored before the listener is attached at the enable checkbox, so loading the saved
        // state does not start the service or rewrite preferences.
        enableCheckBox.setChecked(prefs.getBoolean(PrefKeys.ENABLED, false));

        intervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress step is saved at once, including 0 while the user is still
                // dragging; onStopTrackingTouch later raises 0 to 1.
                editor = prefs.edit();
                editor.putInt(PrefKeys.INTERVAL, progress);
                editor.apply();
                timeText.setText(String.valueOf(progress));
                if(notifyCheckBox.isChecked() && enableCheckBox.isChecked()){
                    NotificationHelper.showNotification(getContext().getApplicationContext());
                }
                // A stop followed by a start restarts Wallservice. This happens on each progress
                // step while the feature is enabled, and never while it is disabled.
                if(enableCheckBox.isChecked()){
                    Intent service = new Intent(getContext(), Wallservice.class);
                    getContext().stopService(service);
                    getContext().startService(service);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Enforces a minimum of 1 when the finger lifts. setProgress fires
                // onProgressChanged again, so a drag ending at 0 is stored first as 0 and then as
                // 1.
                if(seekBar.getProgress() < 1)
                    seekBar.setProgress(1);
            }
        });

        timeUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                editor = prefs.edit();
                // The stored value is the spinner position, which NotificationHelper uses directly
                // as an index into TIME_UNITS.
                editor.putInt(PrefKeys.TIME_UNIT, position);
                editor.apply();

                if(enableCheckBox.isChecked()){
                    if(notifyCheckBox.isChecked())
                        NotificationHelper.showNotification(getContext().getApplicationContext());
                    Intent service = new Intent(getContext(), Wallservice.class);
                    getContext().stopService(service);
                    getContext().startService(service);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean on) {

                SettingsFragment.this.editor = prefs.edit();
                // The checkbox state is stored before the image check. The branch below may then
                // overwrite it or uncheck the box.
                editor.putBoolean(PrefKeys.ENABLED, enableCheckBox.isChecked());
                editor.apply();

                // With no images saved, enabling is refused. setChecked(false) re-enters this
                // listener once with on false; it takes this same branch, and a second
                // setChecked(false) on an already unchecked box fires nothing more.
                if(prefs.getInt(PrefKeys.IMAGE_COUNT,0) == 0)
                {
                    /*show, methods are a convenient way to create and display a Toast with just a call to one method*/
                    Toast.makeText(getContext().getApplicationContext(), getResources().getString(R.string.selctoneimg), Toast.LENGTH_SHORT).show();
                    enableCheckBox.setChecked(false);
                    getContext().stopService(new Intent(getContext(), Wallservice.class));

                }
                else{
                    // With images present, the checkbox state decides whether the service runs and
                    // whether the notification controls can be used.
                    if(on)
                    {
                        getContext().startService(new Intent(getContext(), Wallservice.class));
                        notifyCheckBox.setEnabled(true);
                        notifyLabel.setEnabled(true);

                    }else {
                        getContext().stopService(new Intent(getContext(), Wallservice.class));
                        notifyCheckBox.setEnabled(false);
                        notifyLabel.setEnabled(false);
                    }
                    editor = prefs.edit();
                    editor.putBoolean(PrefKeys.ENABLED, on);
                    editor.apply();
                }

            }

        });

        notifyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
                // The notification option only acts while the feature is enabled. When the feature
                // is disabled, the controls are greyed out and any notification is removed. This
                // checkbox's state lives only in the widget; nothing here writes it to
                // preferences.
                if(enableCheckBox.isChecked()){
                    notifyCheckBox.setEnabled(true);
                    notifyLabel.setEnabled(true);

                    if(on){
                        NotificationHelper.showNotification(getContext().getApplicationContext());
                    }
                    else{
                        NotificationHelper.cancelNotification(getContext().getApplicationContext());
                    }

                }
                else{
                    notifyCheckBox.setEnabled(false);
                    notifyLabel.setEnabled(false);
                    NotificationHelper.cancelNotification(getContext().getApplicationContext());
                }


            }

        });

        rateUsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String packageName = getActivity().getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + packageName)));
                    }
                }catch (NoSuchMethodError ex)

                {
                    // Any failure here is only logged; the tap then does nothing.
                    ex.printStackTrace();
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });


        moreAppsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try { //Market (Google play) links for specified developer
                    try {
                        // Same pattern as the rating card: a store-app search by publisher, with a
                        // browser fallback when no store app is installed.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://search?q=pub:"
                                        + "Example+Publisher")));
                    } catch (ActivityNotFoundException anfe) {
                        //if Google Play is not Installed on the device, still user can view the Web version
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/search?q=pub:"
                                        + "Example+Publisher")));
                    }
                }
                catch (NoSuchMethodError | IllegalArgumentException | NullPointerException ex){
                    ex.printStackTrace();
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        // Starts empty, so the grid click handler has a valid list even before the first fetch
        // finishes.
        actors = new ArrayList<>(6);
        appsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position indexes the same list the adapter was built from. Any failure,
                    // such as a link that cannot be parsed or opened, is swallowed silently.
                    Uri uri = Uri.parse(actors.get(position).getlink().toString());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(goToMarket);
                } catch (Exception e) {

                }

            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        //Start async task to load apps from advertisement api
        SettingsFragment.LoadActorsTask actorsTask = new SettingsFragment.LoadActorsTask();
        // The String[] passed here becomes the varargs array itself, which is why doInBackground
        // can cast its params back to String[].
        actorsTask.execute(new String[]{apiUrl});

        //Based on global enable, set enable or disable to notification enable control
        if(enableCheckBox.isChecked()){
            notifyCheckBox.setEnabled(true);
            notifyLabel.setEnabled(true);
        }
        else{
            notifyCheckBox.setEnabled(false);
            notifyLabel.setEnabled(false);
        }

        // If the feature is off and every image has been removed, any leftover service and
        // notification are cleared.
        if(!prefs.getBoolean(PrefKeys.ENABLED, false))
        {
            if(prefs.getInt(PrefKeys.IMAGE_COUNT,0) == 0) {
                /*show, methods are a convenient way to create and display a Toast with just a call to one method*/
                Toast.makeText(getContext().getApplicationContext(), getResources().getString(R.string.selctoneimg), Toast.LENGTH_SHORT).show();
                enableCheckBox.setChecked(false);
                Intent service = new Intent(getContext(),Wallservice.class);
                getContext().stopService(service);
                //Remove notification, if user removed all images
                NotificationHelper.cancelNotification(getContext().getApplicationContext());
            }
        }

    }


    /**
     * Orders JSON entries by ascending integer "at_arrange_id"; for example, ids 3 and 1 give 1,
     * so the entry with id 1 comes first. A missing or non-integer field makes the pair compare as
     * equal.
     */
    public class ArrangeComparator implements Comparator {
        public int compareArrange(final JSONObject obj1, final JSONObject obj2) {
            int result = 0;
            try {
                if (obj1.getInt("at_arrange_id") > obj2.getInt("at_arrange_id"))
                    result = 1;
                else if(obj1.getInt("at_arrange_id") < obj2.getInt("at_arrange_id"))
                    result = -1;
            }catch(JSONException ex){
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareArrange((JSONObject)o1, (JSONObject)o2);
        }
    }


    /**
     * Raw AsyncTask: doInBackground runs fetchActors off the UI thread, and onPostExecute hands
     * its Boolean result to showActors on the UI thread.
     */
    class LoadActorsTask extends AsyncTask
    {
        // Filled on the background thread, and handed to the grid on the UI thread
        private final ArrayList<Actors> loaded = new ArrayList<>(6);

        /**
         * Returns true only when the server answers 200 and the whole "attend" array parses. Any
         * other status, or any parse or IO failure, returns false.
         */
        protected Boolean fetchActors(String... params) {

            try {
                HttpGet actorURL = new HttpGet(params[0]);
                HttpClient actorsClient = new DefaultHttpClient();
                HttpResponse getActorsResponse = actorsClient.execute(actorURL);
                final int statusCode = getActorsResponse.getStatusLine().getStatusCode();


                if (statusCode == HttpStatus.SC_OK) {
                    String result = EntityUtils.toString(getActorsResponse.getEntity());

                    JSONObject actorsData = new JSONObject(result);
                    // A missing "attend" key throws JSONException, so the method returns false.
                    JSONArray actorItemsObjectArray = actorsData.getJSONArray("attend");
                    JSONArray sortedJsonArray = new JSONArray();

                    List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                    for (int i = 0; i < actorItemsObjectArray.length(); i++) {
                        jsonValues.add(actorItemsObjectArray.getJSONObject(i));
                    }

                    Collections.sort( jsonValues, new ArrangeComparator() );
                    // The sorted entries are copied into sortedJsonArray and read back at the same
                    // index i, so item i is always the i-th entry in sorted order.
                    for (int i = 0; i < jsonValues.size(); i++) {
                        sortedJsonArray.put(jsonValues.get(i));
                        JSONObject actorItemObject = sortedJsonArray.getJSONObject(i);
                        Actors item = new Actors();
                        item.setName(actorItemObject.getString("at_app_name"));
                        item.setlink(actorItemObject.getString("at_store_link"));
                        item.setarrangeid(actorItemObject.getString("at_arrange_id"));
                        item.setImage(actorItemObject.getString("at_attachment"));
                        // Skips the entry whose name equals this app's own name, so the app never
                        // promotes itself.
                        if(!item.getName().equals(appsGrid.getResources().getString(R.string.app_name))){
                            // The limit counts sorted positions, not added items. Only the first
                            // 50 sorted entries can appear, and if the app's own entry is among
                            // them, at most 49 are shown.
                            if(i < 50){
                                loaded.add(item);
                            }
                        }
                    }
                    return true;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A failure part-way leaves some items in loaded, but the false result means
            // showActors ignores them.
            return false;
        }

        protected void showActors(final Boolean success) {
            // The fragment may have been detached while the request ran; without this check,
            // getActivity() below could be null.
            if (!isAdded())
                return;
            // On failure the previous list is kept, which is possibly still the empty initial one,
            // and the grid is rebuilt from it.
            if (success)
                actors = loaded;
            actorAdapter = new ActorAdapter(getActivity().getApplicationContext(), R.layout.start_griditem, actors);
            appsGrid.setAdapter(actorAdapter);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchActors((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showActors((Boolean) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
