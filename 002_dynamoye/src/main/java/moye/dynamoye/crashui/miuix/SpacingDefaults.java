/*
 * Abstract holder of one float spacing constant, ListSpacing, set to 30.
 */
package moye.dynamoye.crashui.miuix;

public abstract class SpacingDefaults {
    public static final float ListSpacing = 30;
}
