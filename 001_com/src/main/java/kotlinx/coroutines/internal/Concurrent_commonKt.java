package kotlinx.coroutines.internal;

import java.util.concurrent.atomic.AtomicReference;

import u9.LoopBody;

public final class Concurrent_commonKt {
   public static final <T> T getValue(AtomicReference<T> reference) {
      return reference.get();
   }

   public static void getValue$annotations(AtomicReference reference) {
   }

   // Runs the body forever with the current value; the body leaves by returning from the caller.
   public static final <T> void loop(AtomicReference<T> reference, LoopBody action) {
      do {
         // Each pass reads the reference again, so the body always gets the value current at that
         // pass, not one from before.
         action.invoke(reference, getValue(reference));
      } while(true);
   }

   public static final <T> void setValue(AtomicReference<T> reference, T value) {
      reference.set(value);
   }
}
