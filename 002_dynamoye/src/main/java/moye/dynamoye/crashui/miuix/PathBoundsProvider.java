/*
 * Reports a path's bounds. Each getBounds call recomputes them into the holder's reused RectF,
 * then copies the four edges into a new Bounds, so callers never hold the shared rect.
 */
package moye.dynamoye.crashui.miuix;

import android.graphics.RectF;

public final class PathBoundsProvider extends PathProvider {
    public final PathHolder source;

    public PathBoundsProvider(PathHolder source) {
        this.source = source;
    }

    @Override
    public final Bounds getBounds() {
        PathHolder holder = this.source;
        // The rect is created lazily and reused between calls
        if (holder.rect == null) holder.rect = new RectF();
        RectF rect = holder.rect; Intrinsics.checkNotNull(rect);
        holder.path.computeBounds(rect, true);
        return new Bounds(rect.left, rect.top, rect.right, rect.bottom);
    }
}
