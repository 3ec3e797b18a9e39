package com.elvenia.ebook.ui.activity;

import android.os.Bundle;

import b.BaseActivity;
import b.WindowHelper;

import c.ComposeHost;

import f7.CrashReportScreen;

public final class CrashReportActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowHelper.b(this);
        // The content takes no intent extras, so this screen renders whatever started it.
        ComposeHost.a(this, CrashReportScreen.a);
    }
}
