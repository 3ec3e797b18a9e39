package moye.dynamoye.crashui.miuix;

public abstract class PainterDelegate {
    public float alpha = 1f;
    public ColorFilterValue colorFilter;
    public Painter painter;
    public LayoutDirection layoutDirection = LayoutDirection.Ltr;

    public abstract long getIntrinsicSize();
    public abstract void applyAlpha(float alpha);
    public abstract void onDraw(DrawScope scope);
    public abstract void applyColorFilter(ColorFilterValue c);

    public final void draw(DrawScope scope, long size, float alpha, ColorFilterValue c) {
        DrawContext context = scope.drawContext;
        // Alpha and the color filter are pushed to the subclass only when they change, and then
        // cached.
        if (this.alpha != alpha) {
            applyAlpha(alpha);
            this.alpha = alpha;
        }
        if (!Intrinsics.areEqual(this.colorFilter, c)) {
            applyColorFilter(c);
            this.colorFilter = c;
        }
        LayoutDirection direction = scope.getLayoutDirection();
        if (this.layoutDirection != direction) this.layoutDirection = direction;
        // Sizes are packed as two float bit patterns: width in the high 32 bits, height in the low 32 bits
        float actual = Float.intBitsToFloat((int) (scope.getSize() >> 32)) - Float.intBitsToFloat((int) (size >> 32)),
                actual1 = Float.intBitsToFloat((int) (scope.getSize() & 4294967295L)) - Float.intBitsToFloat((int) (size & 4294967295L));
        // onDraw sees the scope inset on the right and bottom to size; the finally block undoes the
        // inset even if onDraw throws. For example, a scope of 200x100 with a size of 120x80 gives
        // actual 80 and actual1 20, and onDraw draws in 120x80.
        context.getTransform().inset(0.0f, 0.0f, actual, actual1);
        try {
            // Nothing is drawn when alpha is 0 or less, or when either packed dimension of size is
            // not positive.
            if (alpha > 0.0f && Float.intBitsToFloat((int) (size >> 32)) > 0.0f &&
                    Float.intBitsToFloat((int) (size & 4294967295L)) > 0.0f) {
                onDraw(scope);
            }
        } finally {
            context.getTransform().inset(-0.0f, -0.0f, -actual, -actual1);
        }
    }
}
