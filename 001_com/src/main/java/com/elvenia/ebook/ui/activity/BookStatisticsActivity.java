/*
 * Hosts the BookStatisticsScreen composable for one book, edge to edge, taking the book name from
 * the launching intent's "extra_book_name" extra and closing at once when that extra is absent.
 */
package com.elvenia.ebook.ui.activity;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;

import androidx.activity.compose.ComponentActivityKt;

import com.elvenia.ebook.ui.screens.BookStatisticsScreen;

import androidx.compose.runtime.internal.ComposableLambdaKt;
import kotlin.jvm.functions.Function2;

public final class BookStatisticsActivity extends ComponentActivity {
   public static final int $stable = 0;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      EdgeToEdge.enable(this);
      String bookName = this.getIntent().getStringExtra("extra_book_name");
      // Without a name there is nothing to show, so the activity finishes instead of setting any
      // content.
      if (bookName == null) {
         this.finish();
      } else {
         // The screen receives both the name and this activity.
         ComponentActivityKt.setContent(this, null, (Function2) ComposableLambdaKt.composableLambdaInstance(-1665660698, true, new BookStatisticsScreen(bookName, this, 0)));
      }

   }
}
