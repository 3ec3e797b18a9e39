/*
 * Immutable path segment holding one point, with value equality. equals compares both coordinates
 * with Float.compare, so NaN equals NaN and 0.0f differs from -0.0f. hashCode combines the raw bit
 * patterns, which keeps it consistent with that rule.
 */
package moye.dynamoye.crashui.miuix;

public final class ReflectiveQuadTo extends PathSegment {
    public final float x;
    public final float y;

    public ReflectiveQuadTo(float x, float y) {
        super(1);
        this.x = x;
        this.y = y;
    }
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {return true;}
        if (!(obj instanceof ReflectiveQuadTo)) {return false;}
        ReflectiveQuadTo any = (ReflectiveQuadTo) obj;
        if (Float.compare(this.x, any.x) != 0) {return false;}
        if (Float.compare(this.y, any.y) != 0) {return false;}
        return true;
    }
    @Override
    public final int hashCode() {return Float.floatToIntBits(this.y) + (Float.floatToIntBits(this.x) * 31);}
    @Override
    public final String toString() {
        StringBuilder s = new StringBuilder("ReflectiveQuadTo(x=");
        s.append(this.x);
        s.append(", y=");
        return Strings.appendFloat(s, this.y, ')');
    }
}
