/*
 * Composable two-argument lambda for a crash screen's stack trace, selected by id. Id 0 emits a
 * rounded, vertically scrolling column with a translucent background and one monospace Text per
 * line. Each line's weight and color depend on its position and its prefix. Id 1 delegates to
 * ActionButtons.stackTrace with the same list. The lines list is held by reference, so it is read
 * at composition time, not when the object is built.
 */
package moye.dynamoye.crashui.miuix;

import java.util.ArrayList;
import java.util.Iterator;

public final class StackTraceContent implements ContentFunction {
    /**
     * Selects the branch: 0 renders the column itself, and 1 delegates to ActionButtons.
     */
    public final int id;
    public final ArrayList lines;

    /**
     * The one-argument form always selects id 0, the column renderer.
     */
    public StackTraceContent(ArrayList lines) {
        this.id = 0;
        this.lines = lines;
    }
    /**
     * The two-argument form always sets id 1, the delegating branch.
     */
    public StackTraceContent(int i, ArrayList lines) {
        this.id = 1;
        this.lines = lines;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        switch (this.id) {
            case 0: {
                Composer composer = (Composer) obj;
                int i = (Integer) obj2;
                // Only bits 0 and 1 are checked. i = 2 gives changed false, while i = 3 or 0 gives
                // true.
                boolean changed = (i & 3) != 2;
                ComposerImpl composerImpl = (ComposerImpl) composer;
                if (composerImpl.shouldExecute(i & 1, changed)) {
                    ModifierCompanion modifier = ComposableLambdas.MODIFIER;
                    float padding = 12;
                    RoundedShape defaultShape = Shapes.DEFAULT;
                    CornerSize corner = new CornerSize(padding);
                    // The rounded clip comes before the background, so the fill is rounded. The
                    // fill is surfaceContainer at alpha 0.42, and the padding of 12 is applied
                    // after the remembered vertical scroll.
                    Modifier boxModifier = ExceptionUtils.padding(ScrollModifiers.verticalScroll(
                            LayoutHelpers.background(ScrollModifiers.clip(modifier, new RoundedShape(corner, corner, corner, corner)),
                                    ColorValue.withAlpha(((ColorValue) ((ThemeState) composerImpl.consume(ThemeKeys.COLORS)).surfaceContainer.getValue()).value, 0.42f)),
                            ScrollModifiers.rememberScrollState(composerImpl), false), padding);
                    MeasurePolicy measurePolicy = ColumnPolicies.columnMeasurePolicy(VerticalArrangements.TOP, Palettes.ALIGN_START, composerImpl, 0);
                    long keyHash = composerImpl.compoundKeyHash;
                    // Folds the 64-bit compound key into an int by XORing its halves. For example,
                    // 0x0000000100000002 becomes 1 ^ 2 = 3.
                    int hash = (int) (keyHash ^ keyHash >>> 32);
                    PersistentCompositionLocalMap locals = composerImpl.currentCompositionLocalMap();
                    Modifier materialized = Intrinsics.materializeModifier(composerImpl, boxModifier);
                    UiNodes.COMPANION.getClass();
                    NodeFactory factory = NodeSetters.CONSTRUCTOR;
                    // The node must exist before the setters below run. A new one is created while
                    // inserting, and otherwise the existing one is reused; endGroup(true) at the
                    // end closes it.
                    composerImpl.startReusableNode();
                    if (composerImpl.inserting) {
                        composerImpl.createNode(factory);
                    } else {
                        composerImpl.useNode();
                    }
                    Updaters.set(measurePolicy, composerImpl, NodeSetters.SET_MEASURE_POLICY);
                    Updaters.set(locals, composerImpl, NodeSetters.SET_LOCALS);
                    Updaters.setCompositeKeyHash(composerImpl, hash, NodeSetters.SET_KEY_HASH);
                    // The measure policy, locals and key hash are set before init runs, and the
                    // materialized modifier is set after it.
                    Updaters.init(composerImpl, NodeSetters.APPLY);
                    Updaters.set(materialized, composerImpl, NodeSetters.SET_MODIFIER);
                    // This replace group wraps the whole line loop and is closed by the first
                    // endGroup after the loop.
                    composerImpl.startReplaceGroup(214869991);
                    Iterable source;
                    // An empty list is replaced by a single message line saying no stack trace was
                    // found. As index 0, that line is drawn bold in the error color.
                    if (this.lines.isEmpty()) {
                        source = ExceptionUtils.listOf("未找到堆栈信息。");
                    } else {
                        source = this.lines;
                    }
                    Iterator it = source.iterator();
                    int index = 0;
                    while (it.hasNext()) {
                        Object next = it.next();
                        int nextIndex = index + 1;
                        // index grows before any overflow check. After Integer.MAX_VALUE items it
                        // wraps negative, and throwIndexOverflow stops the loop.
                        if (index < 0) {
                            ExceptionUtils.throwIndexOverflow();
                            throw null;
                        }
                        // Every element must be a non-null String: another type fails this cast,
                        // and null fails the next check.
                        String line = (String) next;
                        Intrinsics.checkNotNullParameter(line, "<this>");
                        // Leading whitespace is stripped only for the prefix checks below
                        int length = line.length(), start = 0;
                        CharSequence trimmed;
                        while (true) {
                            if (start >= length) {
                                trimmed = "";
                                break;
                            } else if (!ActionButtons.isWhitespace(line.charAt(start))) {
                                trimmed = line.subSequence(start, line.length());
                                break;
                            } else {
                                start++;
                            }
                        }
                        String trimmedLine = trimmed.toString();

                        // A blank line is drawn as a single space. trimmedLine is already computed
                        // from the original line and stays empty for it.
                        if (StringUtilsKt.isBlank(line)) {
                            line = " ";
                        }

                        // The base style is read again for each line from the current composition
                        // local.
                        StackTraceState baseStyle = ((StateHolder) composerImpl.consume(StateKeys.CURRENT)).get();

                        long color = baseStyle.spanStyle.foreground.getColor();
                        TextStyleData spanStyle = baseStyle.spanStyle;
                        long fontSize = spanStyle.fontSize;
                        ForegroundStyle foregroundStyle = spanStyle.foreground;
                        FontWeight fontWeight = spanStyle.fontWeight;
                        FontStyle fontStyle = spanStyle.fontStyle;
                        FontSynthesis fontSynthesis = spanStyle.fontSynthesis;
                        String fontFeatureSettings = spanStyle.fontFeatureSettings;
                        long letterSpacing = spanStyle.letterSpacing;
                        BaselineShift baselineShift = spanStyle.baselineShift;
                        TextGeometricTransform geometricTransform = spanStyle.textGeometricTransform;
                        LocaleList localeList = spanStyle.localeList;
                        long background = spanStyle.background;
                        TextDecoration textDecoration = spanStyle.textDecoration;
                        Shadow shadow = spanStyle.shadow;
                        ComposableLambdas drawStyle = spanStyle.drawStyle;
                        ParagraphData paragraphData = baseStyle.paragraphStyle;
                        int textAlign = paragraphData.textAlign;
                        int textDirection = paragraphData.textDirection;
                        long lineHeight = paragraphData.lineHeight;
                        TextIndent textIndent = paragraphData.textIndent;
                        FontUtils platformStyle = baseStyle.platformStyle;
                        LineHeightStyle lineHeightStyle = paragraphData.lineHeightStyle;
                        int lineBreak = paragraphData.lineBreak;
                        int hyphens = paragraphData.hyphens;
                        TextMotion textMotion = paragraphData.textMotion;

                        ForegroundStyle foreground;
                        if (!ColorValue.equal(color, foregroundStyle.getColor())) {
                            // A color of 16 maps to the unspecified foreground, and any other
                            // value maps to a solid one.
                            foreground = color != 16L ? new SolidForeground(color) : UnspecifiedForeground.INSTANCE;
                        } else {
                            foreground = foregroundStyle;
                        }

                        // Same style as the current one, but with the monospace family
                        StackTraceState lineStyle = new StackTraceState(
                                new TextStyleData(foreground, fontSize, fontWeight, fontStyle, fontSynthesis, FontFamilies.MONOSPACE,
                                        fontFeatureSettings, letterSpacing, baselineShift, geometricTransform, localeList, background,
                                        textDecoration, shadow, drawStyle),
                                new ParagraphData(textAlign, textDirection, lineHeight, textIndent,
                                        platformStyle != null ? platformStyle.paragraphStyle : null, lineHeightStyle, lineBreak, hyphens, textMotion),
                                platformStyle);

                        FontWeight lineWeight;
                        // The first line and any line whose trimmed text starts with "Caused by:"
                        // are bold. For example, "  Caused by: java.io.IOException" is bold, while
                        // "\tat a.b.C.d" is normal.
                        if (index != 0 && !StringUtilsKt.startsWith(trimmedLine, "Caused by:")) {
                            lineWeight = FontWeight.NORMAL;
                        } else {
                            lineWeight = FontWeight.BOLD;
                        }

                        long lineColor;
                        // Colors are chosen in this order: header lines use error, "at moye."
                        // frames use primary, other "at " frames use secondaryText, and everything
                        // else uses defaultText. "at moye." must be tested before "at ", which
                        // would also match it. Each branch reads the theme inside its own replace
                        // group with a distinct key, so switching branches between recompositions
                        // does not mix slot contents.
                        if (index == 0 || StringUtilsKt.startsWith(trimmedLine, "Caused by:")) {
                            composerImpl.startReplaceGroup(1384952572);
                            lineColor = ((ColorValue) ((ThemeState) composerImpl.consume(ThemeKeys.COLORS)).error.getValue()).value;
                            composerImpl.endGroup(false);
                        } else {
                            if (trimmedLine.startsWith("at moye.")) {
                                composerImpl.startReplaceGroup(1384955486);
                                lineColor = ((ColorValue) ((ThemeState) composerImpl.consume(ThemeKeys.COLORS)).primary.getValue()).value;
                                composerImpl.endGroup(false);
                            } else if (trimmedLine.startsWith("at ")) {
                                composerImpl.startReplaceGroup(1384959342);
                                lineColor = ((ColorValue) ((ThemeState) composerImpl.consume(ThemeKeys.COLORS)).secondaryText.getValue()).value;
                                composerImpl.endGroup(false);
                            } else {
                                composerImpl.startReplaceGroup(1384961984);
                                lineColor = ((ThemeState) composerImpl.consume(ThemeKeys.COLORS)).defaultText();
                                composerImpl.endGroup(false);
                            }
                        }

                        // lineStyle carries the monospace family, while the color and weight
                        // passed here vary per line.
                        PathProvider.text(line, null, lineColor, 0L, lineWeight, 0L, 0L, 0, false, 0, 0, null, lineStyle, composerImpl, 0, 0, 131002);
                        index = nextIndex;
                    }
                    // Closes the loop's replace group first, then the node group opened by
                    // startReusableNode.
                    composerImpl.endGroup(false);
                    composerImpl.endGroup(true);
                } else {
                    // When shouldExecute returns false, the whole column is skipped, including
                    // every line.
                    composerImpl.skipToGroupEnd();
                }
                return unit;
            }
            default: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // The flags passed on are ChangedFlags.update(1), not the incoming value.
                ActionButtons.stackTrace(this.lines, composer, ChangedFlags.update(1));
                return unit;
            }
        }
    }
}
