package ru.dordavex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import ru.dordavex.databinding.FragmentMapBinding;

/**
 * The main screen's map with its layers and their feeds (fragment 0 of MainActivity2).
 */
public class MapFragment extends MyFragment {
    FragmentMapBinding binding;
    int currentMainMenuNumber = 0;
    LentaCopsAdapter lentaCopsAdapter;
    LentaOfficesAdapter lentaOfficesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMapBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    int getModeOfView() {
        return 0;
    }

    void toggleLenta() {
    }

    void reloadLenta() {
    }

    void showMyTasks() {
    }

    void panToLatlng(JsonObject json) {
    }

    void scrollTo(JsonObject json) {
    }

    void toggleDropdownmenu(View v) {
    }

    void operateFavorite(int id) {
    }

    void publicRatingDialog(int id, float rating, boolean fromSheet) {
    }

    void placeSiteEmailPhone(JsonObject json, View view) {
    }

    void prepare4showBusSheet(String json) {
    }

    void prepare4showStopSheet(String json, boolean pan) {
    }
}
