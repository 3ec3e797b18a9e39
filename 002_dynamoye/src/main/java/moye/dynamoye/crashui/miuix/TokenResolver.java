/*
 * Function object whose id selects one of thirty rules, cases 0 to 28 plus the default, each
 * mapping a ColorInput s to a value. A rule returns a fresh QuadValues of four fixed numbers, a
 * field of s, a palette from Palettes.DEFAULT, or a number chosen from s.dark, s.variant and, for
 * two ids, ColorSupport.isHighContrast. Every rule first rejects a null s through
 * checkNotNullParameter. Numeric results are returned boxed as Double, since invoke returns
 * Object.
 */
package moye.dynamoye.crashui.miuix;

public final class TokenResolver implements BooleanResourceProvider {
    public final int id;

    /**
     * Stores the id as given; any value above 28 reaches the default rule.
     */
    public TokenResolver(int i) {this.id = i;}
    /**
     * This form always selects id 1, one of the rules that consult ColorSupport.isHighContrast.
     */
    public TokenResolver(ColorSupport any) {this.id = 1;}

    @Override
    public final Object invoke(Object obj) {
        switch (id) {
            // Ids 0, 11 and 13 return equal QuadValues(1, 1, 3, 4.5), with a new instance on each
            // call.
            case 0: {
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                return new QuadValues(1.0, 1.0, 3.0, 4.5);
            }

            case 1: {
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                boolean dark = s.dark;
                // High contrast is checked before the variant, so it wins even for monochrome.
                // Otherwise monochrome gives 85 when dark and 25 when light, and any other variant
                // gives 30 when dark and 90 when light.
                if (ColorSupport.isHighContrast(s)) {
                    return s.palette.level;
                } else if (s.variant == Variant.MONOCHROME) {
                    if (dark) {
                        return 85.0;
                    } else {
                        return 25.0;
                    }
                } else if (dark) {
                    return 30.0;
                } else {
                    return 90.0;
                }
            }

            // Ids 2 and 8 both return s.surface.
            case 2: {
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                return s.surface;
            }

            case 3: {
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                // Depends only on s.dark: 90 when dark and 10 when light.
                if (s.dark) {
                    return 90.0;
                } else {
                    return 10.0;
                }
            }

            // Ids 4 and the default return equal QuadValues(4.5, 7, 11, 21).
            case 4: {
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                return new QuadValues(4.5, 7.0, 11.0, 21.0);
            }

            // Ids 5, 10 and 25 all return s.level.
            case 5: {
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                return s.level;
            }

            case 6: {
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                boolean dark = s.dark;
                // Monochrome gives 100 when dark and 0 when light. Other variants give 80 when
                // dark and 40 when light.
                if (s.variant == Variant.MONOCHROME) {
                    if (dark) {
                        return 100.0;
                    } else {
                        return 0.0;
                    }
                } else if (dark) {
                    return 80.0;
                } else {
                    return 40.0;
                }
            }

            // Unlike the other sets, the last two values here are equal.
            case 7: {
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                return new QuadValues(3.0, 4.5, 7.0, 7.0);
            }

            case 8: {
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                return s.surface;
            }

            case 9: {
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                // Depends only on s.dark: 6 when dark and 98 when light.
                if (s.dark) {
                    return 6.0;
                } else {
                    return 98.0;
                }
            }

            case 10: {
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                return s.level;
            }

            case 11: {
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                return new QuadValues(1.0, 1.0, 3.0, 4.5);
            }

            case 12: {
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                // Depends only on the variant, so s.dark has no effect: 40 for monochrome and 90
                // otherwise.
                if (s.variant == Variant.MONOCHROME) {
                    return 40.0;
                } else {
                    return 90.0;
                }
            }

            case 13: {
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                return new QuadValues(1.0, 1.0, 3.0, 4.5);
            }

            // Returns s.accent unchanged.
            case 14: {
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                return s.accent;
            }

            case 15: {
                PaletteProvider provider = Palettes.DEFAULT;
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                boolean dark = s.dark;
                // Unlike id 1, the variant is checked before high contrast. Monochrome gives 0
                // when dark and 100 when light, the reverse of id 6.
                if (s.variant == Variant.MONOCHROME) {
                    if (dark) {
                        return 0.0;
                    } else {
                        return 100.0;
                    }
                } else {
                    // Without high contrast, the result is 90 when dark and 30 when light. For
                    // example, a light non-monochrome s returns 30.
                    if (!ColorSupport.isHighContrast(s)) {
                        if (dark) {
                            return 90.0;
                        } else {
                            return 30.0;
                        }
                    }

                    // Only the high-contrast, non-monochrome path gets here. It applies the
                    // default palette's tone function to s and passes the result with 4.5 to
                    // ColorMath.ratio.
                    double level = ((Number) provider.getColors().tone.invoke(s)).doubleValue();
                    return ColorMath.ratio(level, 4.5);
                }
            }

            case 16: {
                PaletteProvider provider = Palettes.DEFAULT;
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                // Returns the default palette's colors object itself, not a value computed from s.
                return provider.getColors();
            }

            // Ids 17, 21 and 24 return equal QuadValues(3, 4.5, 7, 11).
            case 17: {
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                return new QuadValues(3.0, 4.5, 7.0, 11.0);
            }

            case 18: {
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                // Returns s.primary unchanged.
                return s.primary;
            }

            case 19: {
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                boolean dark = s.dark;
                // Dark input always gives 90. Light input gives 10 for monochrome and 30
                // otherwise.
                if (s.variant == Variant.MONOCHROME) {
                    if (dark) {
                        return 90.0;
                    } else {
                        return 10.0;
                    }
                } else if (dark) {
                    return 90.0;
                } else {
                    return 30.0;
                }
            }

            case 20: {
                PaletteProvider p = Palettes.DEFAULT;
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                // Returns the default palette's neutral value, without reading s.
                return p.getNeutral();
            }

            case 21: {
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                return new QuadValues(3.0, 4.5, 7.0, 11.0);
            }

            case 22: {
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                // Returns s.border unchanged.
                return s.border;
            }

            case 23: {
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                // Depends only on s.dark: 80 when dark and 30 when light.
                if (s.dark) {
                    return 80.0;
                } else {
                    return 30.0;
                }
            }

            case 24: {
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                return new QuadValues(3.0, 4.5, 7.0, 11.0);
            }

            case 25: {
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                return s.level;
            }

            case 26: {
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                // Depends only on the variant: 100 for monochrome and 10 otherwise.
                if (s.variant == Variant.MONOCHROME) {
                    return 100.0;
                } else {
                    return 10.0;
                }
            }

            case 27: {
                PaletteProvider p = Palettes.DEFAULT;
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                // Returns the default palette's surface value, without reading s.
                return p.getSurface();
            }

            case 28: {
                PaletteProvider p = Palettes.DEFAULT;
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                // Returns the default palette's background value, without reading s.
                return p.getBackground();
            }

            // Covers every id above 28 and returns the same set as id 4.
            default: {
                ColorInput s = (ColorInput) obj;
                Intrinsics.checkNotNullParameter(s, "s");
                return new QuadValues(4.5, 7.0, 11.0, 21.0);
            }
        }
    }
}
