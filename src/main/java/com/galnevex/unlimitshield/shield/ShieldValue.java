/*
 * Holds a mutable shield amount written as mantissa x times ten to the exponent y and settles
 * batches of damage against it. While y is non-negative and the hit setting isn't the disabled
 * sentinel, damage lowers only y, by the decimal exponent of the product of the damages plus
 * optional hit-count terms drawn from two static tables; otherwise positive damages are subtracted
 * from x directly. Each settlement returns a Settlement snapshot for logging, and non-positive
 * mantissas are normalised to negative zero.
 */
package com.galnevex.unlimitshield.shield;

import com.galnevex.unlimitshield.Config;

import java.util.Locale;

public final class ShieldValue {
    public ShieldValue(double x, long y) {
        this.x = x;
        this.y = y;
    }

    private double x;
    private long y;


    public double x() {
        return x;
    }

    public long y() {
        return y;
    }

    /**
     * The shield holds while the exponent is non-negative, or, once y has gone negative, while x
     * is still at least 1; for example x=0.5, y=-1 is depleted.
     */
    public boolean isHolding() {
        return y >= 0 || x >= 1.0;
    }

    public boolean isDepleted() {
        return !isHolding();
    }

    public Settlement applyDamage(double[] damages) {
        return applyDamage(damages, (byte) 0);
    }

    public Settlement applyDamage(double[] damages, byte hitsY) {
        // With no explicit count, each damage in the batch counts as one hit.
        return applyDamage(damages, hitsY, damages == null ? 0L : damages.length);
    }

    public Settlement applyDamage(double[] damages, byte hitsY, long hits) {
        // Returns null when nothing changes: empty input, a depleted shield, or a batch that
        // yields neither damage terms nor a hit-count setting.
        if (damages == null || damages.length == 0 || isDepleted()) {
            return null;
        }
        if (hitsY != HITS_Y_DISABLED && y >= 0) {
            DamageTerms terms = damageTerms(damages);
            boolean anyCount = hitsY != 0;
            if (terms == null && !anyCount) {
                return null;
            }
            long drop = terms == null ? 0L : terms.exponentLoss();
            long countLoss = 0L;
            if (anyCount) {
                // hitCountLoss only runs for non-zero hitsY, so its table index is at least 1.
                countLoss = hitCountLoss(hitsY, hits);
                // a negative hitsY replaces the damage-based loss with the hit-count loss
                drop = hitsY < 0 ? countLoss : drop + countLoss;
            }
            double xBefore = x;
            long yBefore = y;
            // A negative drop, from zero damages or damages below 1, raises y instead;
            // saturatingAdd keeps the result inside the long range.
            y = saturatingAdd(y, -drop);
            canonicaliseMantissa();
            // In exponent mode the sum slot carries the hit-count loss, which Settlement.describe
            // prints as hits when positive.
            return new Settlement(Settlement.Mode.EXPONENT, terms == null ? 0L : terms.log2Sum(),
                    terms == null ? 0L : terms.exponent(), terms == null ? 0L : terms.specialDelta(), countLoss,
                    xBefore, yBefore, x, y);
        }
        // Reached when exponent handling is disabled or y is already negative, so damage now eats
        // the mantissa directly.
        Settlement settlement = applyToMantissa(damages);
        if (settlement == null) {
            return null;
        }
        canonicaliseMantissa();
        return settlement;
    }

    /**
     * Example: damages 8 and 1000 give binary exponents 3 and 9, log2Sum 12, and decimal exponent
     * floor(12 × 0.30103) = 3. Damages below 1 add negative binary exponents and negative damages
     * are skipped. Returns null when no positive finite damage occurs and the special shifts net
     * to zero.
     */
    private DamageTerms damageTerms(double[] damages) {
        long log2Sum = 0L;
        long specialDelta = 0L;
        boolean anyDamage = false;
        for (double damage : damages) {
            long bits = Double.doubleToRawLongBits(damage);
            // positive or negative zero
            if ((bits & 0x7fffffffffffffffL) == 0L) {
                specialDelta += ZERO_DAMAGE_DELTA;
            } else if (Double.isNaN(damage)) {
                specialDelta += NAN_DAMAGE_DELTA;
            } else if (Double.isInfinite(damage)) {
                specialDelta += INFINITE_DAMAGE_DELTA;
            } else if (damage > 0.0) {
                // Adding stops once the running sum reaches the limit, bounding it before the
                // multiplication below.
                if (log2Sum < EXPONENT_SUM_LIMIT) {
                    log2Sum += Math.getExponent(damage);
                }
                anyDamage = true;
            }
        }
        if (!anyDamage && specialDelta == 0L) {
            return null;
        }
        // decimal exponent of the product of all damages
        long exponent = saturatingCast(Math.floor(log2Sum * LOG10_OF_2));
        return new DamageTerms(log2Sum, exponent, specialDelta);
    }

    private record DamageTerms(long log2Sum, long exponent, long specialDelta) {
        long exponentLoss() {
            // Subtracting specialDelta means each zero damage cuts the exponent loss by 256, each
            // NaN adds 512 and each infinity adds 384.
            return exponent - specialDelta;
        }
    }

    private Settlement applyToMantissa(double[] damages) {
        double sum = 0.0;
        for (double damage : damages) {
            if (damage > 0.0) {
                sum += damage;
            }
        }
        // Only positive damages count; a batch of non-positive or NaN values fails this test and
        // returns null without touching x.
        if (!(sum > 0.0)) {
            return null;
        }
        double xBefore = x;
        long yBefore = y;
        x -= sum;
        return new Settlement(Settlement.Mode.MANTISSA, 0L, 0L, 0L, sum, xBefore, yBefore, x, y);
    }

    /**
     * Example with the fallback settings (11 scale bits, base exponent 62): hitsY 1 gives m = 2048
     * × 127 = 260096 and base 2^44 × 128/127, so one hit yields floor(1 × base^(1/260096)) = 1,
     * while hit counts beyond m are capped at m.
     */
    private long hitCountLoss(byte hitsY, long hits) {
        int n = Math.min(Math.abs(hitsY), 127);
        long m = M_TABLE[n];
        long h = Math.min(m, Math.max(hits, 0L));
        if (h <= 0L) {
            return 0L;
        }
        double raw = h * Math.pow(BASE_TABLE[n], (double) h / m);
        return saturatingCast(Math.floor(raw));
    }

    /**
     * Clamps out-of-range doubles, infinities included, to the long extremes before casting.
     */
    private static long saturatingCast(double value) {
        if (value >= Long.MAX_VALUE) {
            return Long.MAX_VALUE;
        }
        if (value <= Long.MIN_VALUE) {
            return Long.MIN_VALUE;
        }
        return (long) value;
    }

    /**
     * Only lowers y; a negative cap is treated as 0.
     */
    public void clampExponent(long cap) {
        long limit = Math.max(0L, cap);
        if (y > limit) {
            y = limit;
        }
    }

    /**
     * Only lowers x, and never below 0 even for a negative cap.
     */
    public void clampMantissa(double cap) {
        if (x > cap) {
            x = Math.max(cap, 0.0);
        }
    }

    /**
     * A negative y doubles toward more negative values, so this only enlarges a holding exponent.
     */
    public void doubleExponent() {
        y = saturatingAdd(y, y);
    }

    public String describeMantissaOnly() {
        return isDepleted() ? "0" : formatMantissa(x);
    }

    /**
     * Negative amounts are ignored rather than raising y.
     */
    public void subtractExponent(long amount) {
        y = saturatingAdd(y, -Math.max(amount, 0L));
    }

    public void subtractMantissa(double amount) {
        if (amount > 0.0) {
            x -= amount;
        }
    }

    /**
     * Non-positive or non-finite amounts are ignored; a sum that overflows to infinity is pinned
     * at Double.MAX_VALUE.
     */
    public void addToMantissa(double amount) {
        if (!isUsable(amount)) {
            return;
        }
        double updated = x + amount;
        x = Double.isFinite(updated) ? updated : MANTISSA_LIMIT;
    }

    public String describe() {
        return describe(y >= 0);
    }

    /**
     * Example: x=3, y=5 gives "3 × 10^5"; with y negative or exponentVisible false only the
     * mantissa is shown, and a depleted shield shows "0".
     */
    public String describe(boolean exponentVisible) {
        if (isDepleted()) {
            return "0";
        }
        return exponentVisible && y >= 0 ? formatMantissa(x) + " \u00d7 10^" + y : formatMantissa(x);
    }

    private static String formatMantissa(double value) {
        // Whole numbers below ten million print without decimals; others use four significant
        // digits, so 2.5 becomes 2.500 and is trimmed to 2.5, while 1.5e7 keeps the form
        // 1.500e+07.
        if (value == Math.floor(value) && Math.abs(value) < 1E07) {
            return Long.toString((long) value);
        }
        String text = String.format(Locale.ROOT, "%.4g", value);
        int dot = text.indexOf('.');
        // strip trailing zeros unless in scientific notation
        if (dot >= 0 && text.indexOf('e') < 0) {
            int end = text.length();
            while (end > dot + 1 && text.charAt(end - 1) == '0') {
                end--;
            }
            if (end == dot + 1) {
                end = dot;
            }
            return text.substring(0, end);
        }
        return text;
    }

    @Override
    public String toString() {
        return describe();
    }

    /**
     * Immutable snapshot of one settlement for logging. HITS mode is never created in this class;
     * its description reads log2Sum as hitsY, specialDelta as H and exponent as the delta.
     */
    public static final class Settlement {
        public enum Mode {EXPONENT, MANTISSA, HITS}
        private final Mode mode;
        private final long log2Sum;
        private final long exponent;
        private final long specialDelta;
        private final double sum;
        private final double xBefore;
        private final long yBefore;
        private final double xAfter;
        private final long yAfter;

        Settlement(Mode mode, long log2Sum, long exponent, long specialDelta, double sum,
                   double xBefore, long yBefore, double xAfter, long yAfter) {
            this.mode = mode;
            this.log2Sum = log2Sum;
            this.exponent = exponent;
            this.specialDelta = specialDelta;
            this.sum = sum;
            this.xBefore = xBefore;
            this.yBefore = yBefore;
            this.xAfter = xAfter;
            this.yAfter = yAfter;
        }

        public Mode mode() {
            return mode;
        }



        /**
         * Formats each damage to four significant digits, then the mode-specific terms, then the
         * before and after values of x and y.
         */
        public String describe(double[] damages) {
            StringBuilder batch = new StringBuilder("[");
            for (int i = 0; i < damages.length; i++) {
                if (i > 0) {
                    batch.append(", ");
                }
                batch.append(String.format(Locale.ROOT, "%.4g", damages[i]));
            }
            batch.append(']');
            String detail = switch (mode) {
                case EXPONENT -> sum > 0.0
                        ? String.format(Locale.ROOT, "log2Sum=%d exponent=%d special=%+d hits=%d", log2Sum, exponent, specialDelta, (long) sum)
                        : String.format(Locale.ROOT, "log2Sum=%d exponent=%d special=%+d", log2Sum, exponent, specialDelta);
                case HITS -> String.format(Locale.ROOT, "hitsY=%d H=%d delta=%d", log2Sum, specialDelta, exponent);
                case MANTISSA -> String.format(Locale.ROOT,
                        "sum=%.6g (y negative or off, no multiplication)", sum);
            };
            return String.format(Locale.ROOT,
                    "%d damage(s) %s -> %s | x %.6g -> %.6g, y %d -> %d",
                    damages.length, batch, detail, xBefore, xAfter, yBefore, yAfter);
        }
    }

    private static final int HIT_SCALE_BITS = 11;
    private static final int HIT_BASE_EXPONENT_FALLBACK = 62;

    private static final long EXPONENT_SUM_LIMIT = 2251799813685247L;

    private static final double MANTISSA_LIMIT = Double.MAX_VALUE;
    // keeps saturated exponents away from the very ends of the long range
    private static final long EXPONENT_GUARD = 1L << 32;

    private static final long[] M_TABLE = new long[128];
    private static final double[] BASE_TABLE = new double[128];

    static {
        rebuildTables();
    }

    /**
     * Fills both tables from Config, keeping the fallback constants when Config throws
     * IllegalStateException. Entry n gets m = 2^bits × (128 − n) and base 2^(baseExponent − bits −
     * 7) × (127 + n) / (128 − n), so a larger |hitsY| saturates in fewer hits with a larger base;
     * index 0 stays unused. The tables are static, so a rebuild affects every ShieldValue.
     */
    public static void rebuildTables() {
        int bits = HIT_SCALE_BITS, baseExponent = HIT_BASE_EXPONENT_FALLBACK;
        try {
            bits = Config.hitScaleBits();
            baseExponent = Config.hitBaseExponent();
        } catch (IllegalStateException ignored) {
        }
        int powerConstant = baseExponent - bits - 7;
        for (int n = 1; n <= 127; n++) {
            M_TABLE[n] = (1L << bits) * (128L - n);
            BASE_TABLE[n] = Math.scalb(1.0, powerConstant) * (127.0 + n) / (128.0 - n);
        }
    }

    public static final long ZERO_DAMAGE_DELTA = 256;
    public static final long NAN_DAMAGE_DELTA = -2 * ZERO_DAMAGE_DELTA;
    public static final long INFINITE_DAMAGE_DELTA = -3 * ZERO_DAMAGE_DELTA / 2;

    public static final byte HITS_Y_DISABLED = ShieldData.HITS_Y_DISABLED;


    private static final double LOG10_OF_2 = Math.log10(2.0D);
    /**
     * Every non-positive x becomes negative zero, so a spent mantissa reads the same way after
     * either settlement path.
     */
    private void canonicaliseMantissa() {
        if (x <= 0.0D) {
            x = -0D;
        }
    }

    private static boolean isUsable(double value) {
        return value > 0.0D && Double.isFinite(value);
    }

    /**
     * Overflow shows as a result whose sign differs from both operands; it then saturates to
     * EXPONENT_GUARD inside the matching end of the long range.
     */
    private static long saturatingAdd(long value, long delta) {
        long sum = value + delta;
        if (((value ^ sum) & (delta ^ sum)) < 0) {
            return delta > 0 ? Long.MAX_VALUE - EXPONENT_GUARD : Long.MIN_VALUE + EXPONENT_GUARD;
        }
        return sum;
    }
}
