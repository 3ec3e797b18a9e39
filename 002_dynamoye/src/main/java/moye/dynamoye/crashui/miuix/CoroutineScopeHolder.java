/*
 * Wraps one fixed CoroutineContext as a CoroutineScope. getCoroutineContext returns that context
 * unchanged, and toString prints it as CoroutineScope(coroutineContext=...).
 */
package moye.dynamoye.crashui.miuix;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

public final class CoroutineScopeHolder implements CoroutineScope {
    public final CoroutineContext coroutineContext;

    public CoroutineScopeHolder(CoroutineContext coroutineContext) {
        this.coroutineContext = coroutineContext;
    }
    @Override public final CoroutineContext getCoroutineContext() {return this.coroutineContext;}
    @Override public final String toString() {return String.format("CoroutineScope(coroutineContext=%s)", this.coroutineContext);}
}
