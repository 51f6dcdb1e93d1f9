/*
 * Picks random colors from fixed integer lists. A static initializer builds a default palette and
 * a secondary palette through the Factory. Each palette draws uniformly from its own list, using a
 * Random seeded with the time the palette was created.
 */
package app.notification;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class ColorPalette {

    /**
     * This field is declared before the static block so that it is already set when that block
     * calls create.
     */
    public static final Factory factory = new Factory();

    public static ColorPalette secondaryPalette;
private final List colors;

private final Random random;

    private static ColorPalette defaultPalette;

    static {
        List defaultColors = Arrays.asList(new Integer[]{-957596, -686759, -416706, -1784274, -9977996, -10902850, -14642227,
                -5414233, -8366207});
        defaultPalette = factory.create(defaultColors);
        List secondaryColors = Arrays.asList(new Integer[]{-1739917, -1023342, -4560696, -6982195, -8812853, -10177034, -11549705,
                -11677471, -11684180, -8271996, -5319295, -30107, -2825897, -10929, -18611, -6190977, -7297874});
        secondaryPalette = factory.create(secondaryColors);
    }

    private ColorPalette(List colors) {
        this.colors = colors;
        // Two palettes built in the same millisecond get the same seed, so equal lists yield the
        // same color sequence.
        this.random = new Random(System.currentTimeMillis());
    }
public final int nextColor() {
        // An empty list makes nextInt throw IllegalArgumentException.
        return ((Number) colors.get(random.nextInt(colors.size()))).intValue();
        }
    public static final class Factory{

private Factory() {}

        public final ColorPalette create(List colorList) {
        Intrinsics.checkNotNullParameter(colorList, "colorList");
        return new ColorPalette(colorList);
        }

            }

        }
