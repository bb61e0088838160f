package com.lanlatia.app.fragments;

import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class LogFragment extends Fragment {

    // No screen opens this fragment; the lines are only kept in memory and logged.
    private static final ArrayList<String> LOGS = new ArrayList<>();

    public static void setLog(String tag, String text) {
        // The list only grows; every line stays for the life of the process.
        LOGS.add(tag + ": " + text);
        Log.d(tag, text);
    }
}
