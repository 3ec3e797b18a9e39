/*
 * Composable three-argument lambda whose id picks what it draws. Id 0 draws a divider inside a
 * column, tinted with the column scope's color. Id 1 renders the ActionButtons block inside a
 * lazy-list item. Id 2 shows a card hint telling the user to copy the full report rather than
 * screenshot it. Any other id draws nothing. Each branch follows one pattern: it reads the change
 * flags from the third argument, passes bit 0 and a derived changed flag to shouldExecute, and
 * calls skipToGroupEnd when that returns false.
 */
package moye.dynamoye.crashui.miuix;

/**
 * The id is fixed at construction and selects the branch on every invoke call.
 */
public final class ComposableBlockRenderer implements RenderFunction {
    public final int id;

    public ComposableBlockRenderer(int i) {
        this.id = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Unit unit = Unit.INSTANCE;
        switch (this.id) {
            case 0: {
                ColumnScope any = (ColumnScope) obj;
                Composer composer = (Composer) obj2;
                int i = (Integer) obj3;
                // The composer is asked whether the scope changed only when flag bits 1 and 2
                // (mask 6) are both clear. It then sets 4 if it changed and 2 if not.
                if ((i & 6) == 0) {
                    i |= ((ComposerImpl) composer).changed(any) ? 4 : 2;
                }
                // Mask 0x13 keeps bits 0, 1 and 4. For example, i = 18 gives 18 & 19 = 18, so
                // changed is false; i = 19 gives 19, so changed is true.
                boolean changed = (i & 0x13) != 18;
                ComposerImpl composerImpl = (ComposerImpl) composer;
                if (composerImpl.shouldExecute(i & 1, changed)) {
                    // The modifier chain applies symmetric padding, then a height of
                    // Arrangement.THICKNESS, then a background in the column scope's color.
                    Dividers.divider(LayoutHelpers.background(ComposableLambdas.height(
                            ExceptionUtils.paddingSymmetric(EmptyModifier.INSTANCE, 0.0f, Arrangement.PADDING, 1).then(ComposableLambdas.MODIFIER),
                            Arrangement.THICKNESS), any.color), composerImpl, 0);
                } else {
                    composerImpl.skipToGroupEnd();
                }
                return unit;
            }

            case 1: {
                LazyItemScope any = (LazyItemScope) obj;
                Composer composer = (Composer) obj2;
                int i = (Integer) obj3;
                // A null receiver throws here before any composition work happens.
                Intrinsics.checkNotNullParameter(any, "$this$item");
                // With mask 0x11, only bits 0 and 4 count. i = 16 gives changed false; i = 17
                // gives changed true.
                boolean changed = (i & 0x11) != 16;
                ComposerImpl composerImpl = (ComposerImpl) composer;
                if (composerImpl.shouldExecute(i & 1, changed)) {
                    ActionButtons.render(composerImpl, 0);
                } else {
                    composerImpl.skipToGroupEnd();
                }
                return unit;
            }

            case 2: {
                CardScope any = (CardScope) obj;
                Composer composer = (Composer) obj2;
                int i = (Integer) obj3;
                Intrinsics.checkNotNullParameter(any, "$this$Card");
                boolean changed = (i & 0x11) != 16;
                ComposerImpl composerImpl = (ComposerImpl) composer;
                if (composerImpl.shouldExecute(i & 1, changed)) {
                    // The style comes from the current composition local, and the text color from
                    // the theme's secondaryText.
                    StackTraceState style = ((StateHolder) composerImpl.consume(StateKeys.CURRENT)).get();
                    PathProvider.text("截图或拍照只会记录屏幕内的几行，无法包含完整调用链。请复制完整报告，再将文字粘贴发送给开发者。",
                            null,
                            ((ColorValue) ((ThemeState) composerImpl.consume(ThemeKeys.COLORS)).secondaryText.getValue()).value,
                            0L, null, 0L, 0L, 0, false, 0, 0, null, style, composerImpl, 6, 0, 131066);
                } else {
                    composerImpl.skipToGroupEnd();
                }
                return unit;
            }

            // Handles every id above 2. It emits no content and only skips the group when
            // execution is not required.
            default: {
                BoxScope any = (BoxScope) obj;
                Composer composer = (Composer) obj2;
                int i = (Integer) obj3;
                Intrinsics.checkNotNullParameter(any, "<this>");
                boolean changed = (i & 0x11) != 16;
                ComposerImpl composerImpl = (ComposerImpl) composer;
                if (!composerImpl.shouldExecute(i & 1, changed)) {
                    composerImpl.skipToGroupEnd();
                }
                return unit;
            }
        }
    }
}
