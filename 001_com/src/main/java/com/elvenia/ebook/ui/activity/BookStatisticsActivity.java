package com.elvenia.ebook.ui.activity;

import android.os.Bundle;

import b.BaseActivity;
import b.WindowHelper;

import c.ComposeHost;

import f7.BookStatisticsScreen;

import q1.ContentLambda;

public final class BookStatisticsActivity extends BaseActivity {
   public static final int $stable = 0;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      WindowHelper.b(this);
      String bookName = this.getIntent().getStringExtra("extra_book_name");
      // A missing extra_book_name closes the activity at once; the statistics screen is only built
      // with a non-null name.
      if (bookName == null) {
         this.finish();
      } else {
         ComposeHost.a(this, new ContentLambda(-1665660698, true, new BookStatisticsScreen(bookName, this, 0)));
      }

   }
}
