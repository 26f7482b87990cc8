/*
 * Builds the settings screen from fragment_prefs. onCreateView loads stored booleans from
 * MyApplication.instance.prefs_default into the switches, sizes the cards and wires the buttons.
 * onCheckedChanged writes each change back under the switch's resource entry name. The two hidden
 * beta switches go through a PIN dialog before they can be turned on, and changeHintVisibility
 * keeps their hint views in step with the stored value. Changes to useCompass or showTraffic are
 * sent on the local broadcast action made of "zatoUpdateUI" plus the city id, the same action brUI
 * is registered for between onResume and onPause.
 */
package ru.dordavex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonArray;

import java.util.Objects;

public class PrefsFragment extends MyFragment implements CompoundButton.OnCheckedChangeListener {

    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The settings screen adds no items to the options menu.
        setHasOptionsMenu(false);

        // The onReceive here is empty, so broadcasts that reach brUI while this screen is resumed
        // have no effect, including the one onCheckedChanged sends itself.
        brUI = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
            }//onReceive
        };
    }//onCreate


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        stopMe = false;

        rootView = inflater.inflate(R.layout.fragment_prefs, container, false);

        //add margins
        LinearLayout prefsLayout = rootView.findViewById(R.id.prefs_LL);
        // The cast holds only while prefs_LL sits directly in a CoordinatorLayout; the top margin
        // is 15 dp turned into pixels, e.g. 30 px at density 2.
        CoordinatorLayout.LayoutParams prefsLayoutParams = (CoordinatorLayout.LayoutParams) prefsLayout.getLayoutParams();
        prefsLayoutParams.setMargins(0, (int)(15*MyApplication.instance.density), 0, 0);

        ((SwitchCompat)rootView.findViewById(R.id.showTicker)).setChecked(MyApplication.instance.prefs_default.getBoolean("showTicker", true));
        ((SwitchCompat)rootView. findViewById(R.id.showTicker)).setOnCheckedChangeListener(this);

        ((SwitchCompat)rootView.findViewById(R.id.useBio)).setChecked(MyApplication.instance.prefs_default.getBoolean("useBio", false));
        // The useBio switch stays enabled only when its stored value is on; when it starts off it
        // is shown disabled.
        rootView.findViewById(R.id.useBio).setEnabled(((SwitchCompat)rootView.findViewById(R.id.useBio)).isChecked());
        ((SwitchCompat)rootView. findViewById(R.id.useBio)).setOnCheckedChangeListener(this);

        ((SwitchCompat)rootView.findViewById(R.id.useCompass)).setChecked(MyApplication.instance.prefs_default.getBoolean("useCompass", false));
        ((SwitchCompat)rootView. findViewById(R.id.useCompass)).setOnCheckedChangeListener(this);

        ((SwitchCompat)rootView.findViewById(R.id.showTraffic)).setChecked(MyApplication.instance.prefs_default.getBoolean("showTraffic", false));
        ((SwitchCompat)rootView. findViewById(R.id.showTraffic)).setOnCheckedChangeListener(this);

        // Tapping the traffic label only shows a toast saying that traffic from foreign providers
        // is not always current.
        rootView.findViewById(R.id.showTrafficTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mytoast(true,"Пробки от зарубежных провайдеров не всегда актуальны");
            }
        });

        // Both beta switches are hidden and checked from their stored values before any listener
        // is attached, so restoring the state does not open the PIN dialog.
        SwitchCompat betatest = rootView.findViewById(R.id.pref_betatest);
        betatest.setVisibility(View.GONE);
        betatest.setChecked(MyApplication.instance.prefs_default.getBoolean("pref_betatest", false));
        SwitchCompat beta2 = rootView.findViewById(R.id.pref_betatest2);
        beta2.setVisibility(View.GONE);
        beta2.setChecked(MyApplication.instance.prefs_default.getBoolean("pref_betatest2", false));
        beta2.setOnCheckedChangeListener(this);

        // Each card is the display width less 32 dp, capped at 500 dp; with dispWidth 1080 and
        // density 3 that is min(1080 − 96, 1500) = 984 px.
        int cardWidth = (int) Math.min(MyApplication.instance.dispWidth - (32 * MyApplication.instance.density), 500 * MyApplication.instance.density);

        LinearLayout linearLayout = rootView.findViewById(R.id.prefs_LL);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            // Every direct child of prefs_LL is cast to LinearLayout and given that fixed width
            // with wrap-content height.
            LinearLayout another = (LinearLayout) linearLayout.getChildAt(i);
            another.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The change-city button is shown only when the city_id resource is negative; any value of
        // zero or more hides it.
        rootView.findViewById(R.id.pref_changeCityBtn).setVisibility(getResources().getInteger(R.integer.city_id)>=0?View.GONE:View.VISIBLE);
        rootView.findViewById(R.id.pref_changeCityBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The other city's data comes from its own server: what is kept of this one goes.
                 MyApplication.instance.channels = new JsonArray();
                 // The stored copy of the channels is removed as well as the in-memory one.
                 MyApplication.instance.prefs.edit().remove("channels").apply();
                 MyApplication.instance.unreadMessages = 0;
                 MyApplication.instance.favorites.clear();
                 MyApplication.instance.routes = MyApplication.instance.stops = MyApplication.instance.officesElectionsCops = null;
                 // The city selector is started and this activity finished, so Back from the
                 // selector does not return to the old city's screen.
                 startActivity(new Intent(getActivity(), CitySelectorActivity.class));
                 getActivity().finish();
            }
        });

        rootView.findViewById(R.id.pref_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back first: after the switch it would leave the help page for the map again.
                // requireNonNull throws once the fragment is detached, and the exception is
                // ignored.
                try {
                    Objects.requireNonNull(getActivity()).onBackPressed();
                }catch (Exception e){}

                if(getActivity()!=null){
                    ((MainActivity2)getActivity()).switchFragment(3);
                }
            }
        });

        // Tech support goes to the same fragment 3 as the terms button, with the same
        // Back-then-switch order, but logs the exception instead of ignoring it.
        rootView.findViewById(R.id.pref_techsupport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               try {
                    Objects.requireNonNull(getActivity()).onBackPressed();
                } catch (Exception e) {
                    Log.e(TAG, "PrefsFragment err2 " + e);
                }

                if(getActivity()!=null){
                    ((MainActivity2)getActivity()).switchFragment(3);
                }
            }
        });

        return rootView;
    }//onCreateView

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, boolean value) {

        // The key is the resource entry name, so "ru.dordavex:id/showTicker" becomes
        // "showTicker". A view without an id gets an empty name.
        String name = (compoundButton.getId()==-1) ? "" : compoundButton.getResources().getResourceName(compoundButton.getId()).split(":id/")[1];

         // Beta switches are stored only through changeHintVisibility and return before the
         // general save below.
         if(name.equals("pref_betatest") || name.equals("pref_betatest2")){
             // turning a beta option on requires a PIN
             if(value && compoundButton.isEnabled()){
                 // Setting the switch back to false calls this method again with false, which
                 // stores false and hides the hint. The switch is then disabled while the dialog
                 // is open.
                 compoundButton.setChecked(false);
                 compoundButton.setEnabled(false);
                 LayoutInflater inflater = LayoutInflater.from(getContext());
                 final View dialog = inflater.inflate(R.layout.dialog_pin, null);
                 AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                 alertDialog.setView(dialog);
                 final TextInputEditText pin = dialog.findViewById(R.id.pin);
                 alertDialog.setTitle("Ввведите ПИН-код");
                 alertDialog.setMessage("Чтобы получить ПИН-код и протестировать функцию, напишите в техподдержку");
                 final String finalName = name;
                 alertDialog.setPositiveButton("ок", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {

                         String mPin = pin.getText().toString();
                        // Each beta key accepts its own PIN or one PIN shared by both keys.
                        boolean pinOk=(finalName.equals("pref_betatest") && (mPin.equals("4966")||mPin.equals("467191"))) || (finalName.equals("pref_betatest2") && (mPin.equals("1828")||mPin.equals("467191")));
                        if(pinOk) {
                            changeHintVisibility(finalName, true);
                            // setChecked(true) runs while the switch is still disabled, so the
                            // re-entrant call skips the dialog and goes straight to
                            // changeHintVisibility(name, true); only after that is the switch
                            // enabled.
                            compoundButton.setChecked(true);
                            compoundButton.setEnabled(true);
                        }
                        else {
                            // A wrong PIN, like a cancel, stores false and hides the hint; the
                            // switch is left unchecked and disabled.
                            changeHintVisibility(finalName, false);
                            mytoast("Пин-код неверный",false);
                        }
                     }
                 });
                 alertDialog.setCancelable(true);
                 alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                     @Override
                     public void onCancel(DialogInterface dialogInterface) {
                         Log.d(TAG,"onCancel");
                         changeHintVisibility(finalName,false);
                     }
                 });
                 alertDialog.create().show();
                 return;
             }
             changeHintVisibility(name,value);
             return;
         }


        // Every other switch is saved under its entry name, e.g. turning showTicker off writes
        // showTicker = false.
        MyApplication.instance.prefs_default.edit().putBoolean(name, value).apply();

        if (name.equals("useCompass") || name.equals("showTraffic")) {
            // Only compass and traffic changes are announced. The action uses the stored cityId,
            // falling back to the city_id resource, and carries prefsChanged = true.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("zatoUpdateUI" + MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id))).putExtra("prefsChanged",true));
        }

    }//onCheckedChanged

    /**
     * Stores the value and shows or hides the hint of the matching beta key; any other name is
     * only stored.
     */
    void changeHintVisibility(String name,boolean value){
       MyApplication.instance.prefs_default.edit().putBoolean(name, value).apply();
       if(name.equals("pref_betatest"))
            rootView.findViewById(R.id.betatest_hint).setVisibility(value ? View.VISIBLE : View.GONE);
       else if(name.equals("pref_betatest2"))
            rootView.findViewById(R.id.betatest2_hint).setVisibility(value ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // brUI is registered here and removed in onPause, so it is attached only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(brUI, new IntentFilter("zatoUpdateUI" + MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id))));
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(brUI);
    }

}//PrefsFragment
