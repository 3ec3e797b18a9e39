/*
 * Hosts the CrashReportScreen composable edge to edge and reads no intent extras, so every launch
 * sets the same content.
 */
package com.elvenia.ebook.ui.activity;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;

import androidx.activity.compose.ComponentActivityKt;

import com.elvenia.ebook.ui.screens.CrashReportScreen;

public final class CrashReportActivity extends ComponentActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        // The content is one shared static value rather than a lambda built per launch.
        ComponentActivityKt.setContent(this, null, CrashReportScreen.content);
    }
}
