/*
 * Steps one counter up or down, with id choosing the target. Id 0 adjusts a ComposerImpl's
 * nestingCount, and any other id adjusts a Holder's count. A target of the wrong type fails with
 * ClassCastException.
 */
package moye.dynamoye.crashui.miuix;

public final class CounterRef {
    public final int id;
    public final Object target;

    public CounterRef(int i, Object target) {
        this.id = i;
        this.target = target;
    }

    public final void decrement() {
        switch (this.id) {
            case 0: ((ComposerImpl) this.target).nestingCount--; return;
            default: ((Holder) this.target).count--; return;
        }
    }

    public final void increment() {
        switch (this.id) {
            case 0: ((ComposerImpl) this.target).nestingCount++; return;
            default: ((Holder) this.target).count++; return;
        }
    }
}
