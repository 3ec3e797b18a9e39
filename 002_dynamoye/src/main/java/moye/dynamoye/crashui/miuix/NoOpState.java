/*
 * StateBase whose setEnabled ignores its argument and changes nothing.
 */
package moye.dynamoye.crashui.miuix;

public final class NoOpState extends StateBase {
    @Override public final void setEnabled(boolean b) {}
}
