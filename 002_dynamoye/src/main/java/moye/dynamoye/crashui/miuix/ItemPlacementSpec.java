/*
 * Placement spec that places the PlaceableRef from scope slot 1 at the anchor it reports for the
 * Element in slot 0. The insert runs between placer.begin and placer.end. The getClass call makes
 * a null element fail before anything is inserted.
 */
package moye.dynamoye.crashui.miuix;

public final class ItemPlacementSpec extends PlacementSpecBase {
    public static final ItemPlacementSpec Default = new ItemPlacementSpec(0, 2, 1);

    public ItemPlacementSpec(int i, int i2, int i3) {
        super(i, i2, i3);
    }

    @Override
    public final void place(
            PlacementScope scope, Density density, Placer placer,
            RememberTracker tracker, Constraints constraints) {
        PlaceableRef placeable = (PlaceableRef) scope.get(1);
        Element element = (Element) scope.get(0);
        placer.begin();
        element.getClass();
        placer.insert(placeable, placeable.anchorFor(element));
        placer.end();
    }
}
