/*
 * Defines the mod's common config on one shared builder: shield spawn amounts and caps for two
 * axes, x and y, for mobs and players, plus the settlement interval, behaviour toggles, the
 * default hitsY and combo-curve parameters, and SPEC is built from all of them. The static
 * accessors read live values and clamp them again. resolve turns a configured double into an
 * amount: non-negative values are used as they are, and negative ones multiply max health by their
 * absolute value. resolveX and resolveY then apply each axis's floor and type.
 */
package com.galnevex.unlimitshield;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 抗盾数值配置。所有生物/玩家抗盾上限与结算间隔均可在
 * {@code config/xmly_unlimitshield-common.toml} 中自定义。
 *
 * <p>数值语义（统一口径）：
 * <ul>
 *   <li>正数 — 绝对数值：固定为该值。</li>
 *   <li>负数 — 倍率：按生命值上限乘以该值的绝对值。例：生命值上限 20 时 {@code -7} = 20 × 7 = 140。</li>
 *   <li>因此 {@code mobSpawnY = -1} 即等于最大生命值。</li>
 * </ul>
 */
public final class Config {

    /** NaN 的兜底值。 */
    private static final double INVALID_FALLBACK = 1.0D;

    private Config() {
    }

    /**
     * Static fields initialise in textual order, so each define call enters the spec in
     * declaration order. Any value added later must be declared before SPEC is built.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    // 自然生成敌对生物的抗盾（生命值上限 20 的生物，x = 140）
    public static final ForgeConfigSpec.DoubleValue MOB_SPAWN_X = BUILDER
            .comment("自然生成敌对生物的护盾 x（z = x × 10^y）。",
                    "正数=固定值，负数=最大生命值倍率。默认 -7：20 血僵尸 x=140。")
            .defineInRange("mobSpawnX", -7.0D, -Double.MAX_VALUE, Double.MAX_VALUE);

    /**
     * Example: with the default -1 and 20 max health, resolve gives 20 × 1 = 20.
     */
    public static final ForgeConfigSpec.DoubleValue MOB_SPAWN_Y = BUILDER
            .comment("自然生成敌对生物的护盾 y。正数=固定值，负数=最大生命值倍率。",
                    "默认 -1：等于最大生命值。")
            .defineInRange("mobSpawnY", -1.0D, -Double.MAX_VALUE, Double.MAX_VALUE);

    // 生物抗盾上限
    public static final ForgeConfigSpec.DoubleValue MOB_MAX_X = BUILDER
            .comment("生物护盾 x 上限。正负规则同上。")
            .defineInRange("mobMaxX", 10_000_000_000.0D, -Double.MAX_VALUE, Double.MAX_VALUE);

    /**
     * The allowed range covers every finite double, so the spec accepts both signs and the sign
     * convention applies unchanged.
     */
    public static final ForgeConfigSpec.DoubleValue MOB_MAX_Y = BUILDER
            .comment("生物护盾 y 上限。正负规则同上。")
            .defineInRange("mobMaxY", 10_000_000_000.0D, -Double.MAX_VALUE, Double.MAX_VALUE);

    // 玩家抗盾上限
    public static final ForgeConfigSpec.DoubleValue PLAYER_MAX_X = BUILDER
            .comment("玩家护盾 x 上限。正负规则同上。")
            .defineInRange("playerMaxX", 10_000_000_000.0D, -Double.MAX_VALUE, Double.MAX_VALUE);

    /**
     * The default is positive, so the player y cap is a fixed 1 whatever the player's health.
     */
    public static final ForgeConfigSpec.DoubleValue PLAYER_MAX_Y = BUILDER
            .comment("玩家护盾 y 上限。正负规则同上。默认 1。")
            .defineInRange("playerMaxY", 1.0D, -Double.MAX_VALUE, Double.MAX_VALUE);

    // 结算
    public static final ForgeConfigSpec.IntValue SETTLE_INTERVAL = BUILDER
            .comment("结算间隔（tick）。默认 20。")
            .defineInRange("settleInterval", 20, 1, 20 * 60 * 60);

    public static final ForgeConfigSpec.BooleanValue LOCK_HEALTH = BUILDER
            .comment("护盾期间冻结血量；治疗量转为护盾。关闭后治疗正常生效。")
            .define("lockHealth", true);

    public static final ForgeConfigSpec.BooleanValue GRANT_TO_MONSTERS = BUILDER
            .comment("自然生成的敌对生物自动获得护盾。中立与被动生物不会。")
            .define("grantToMonsters", true);

    public static final ForgeConfigSpec.BooleanValue BLOCK_KNOCKBACK = BUILDER
            .comment("有盾时免疫击退。")
            .define("blockKnockback", true);

    public static final ForgeConfigSpec.BooleanValue BLOCK_DIRECT_REMOVAL = BUILDER
            .comment("额外拦截外部模组对实体的直接删除。",
                    "原版自移除（转化、自爆、自然消失）始终放行。默认关闭。")
            .define("blockDirectRemoval", false);

    /**
     * The range matches a signed byte, so defaultHitsY can narrow it to a byte without loss.
     */
    public static final ForgeConfigSpec.IntValue DEFAULT_HITS_Y = BUILDER
            .comment("默认 hitsY（-128..127）：",
                    "0 仅伤害结算；1..127 伤害+连击；-1..-127 仅连击；-128 关闭 y。")
            .defineInRange("defaultHitsY", 0, -128, 127);

    // 连击结算参数
    public static final ForgeConfigSpec.IntValue HIT_SCALE_BITS = BUILDER
            .comment("连击结算位宽（m = 2^此值 × (128-n)）。默认 11。")
            .defineInRange("hitScaleBits", 11, 1, 30);

    public static final ForgeConfigSpec.IntValue HIT_BASE_EXPONENT = BUILDER
            .comment("连击曲线基数指数。默认 62。")
            .defineInRange("hitBaseExponent", 62, 32, 62);

    public static final ForgeConfigSpec.BooleanValue HITS_YABLE = BUILDER
            .comment("连击易伤是否能把 hitsY=0 抬到 1。")
            .define("hitsYable", true);

    public static final ForgeConfigSpec.BooleanValue DEBUG_LOG = BUILDER
            .comment("输出护盾发放、移除、结算等详细日志。")
            .define("debugSettlementLog", false);

    /**
     * Built after every define above, so all of them belong to SPEC.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    // 访问器
    public static int hitScaleBits() { return Math.max(1, Math.min(30, HIT_SCALE_BITS.get())); }
    /**
     * Clamps again to the same bounds as the spec range, so callers always get a value in 32..62.
     */
    public static int hitBaseExponent() { return Math.max(32, Math.min(62, HIT_BASE_EXPONENT.get())); }
    public static boolean hitsYable() { return HITS_YABLE.get(); }
    /** 默认 hitsY；值被裁剪到 int8 范围。 */
    public static byte defaultHitsY() {
        // Clamping before the cast keeps the byte conversion from wrapping.
        return (byte) Math.max(-128, Math.min(127, DEFAULT_HITS_Y.get()));
    }

    /**
     * 按统一规则解算单个轴的护盾值。
     * <ul>
     *   <li>NaN → {@link #INVALID_FALLBACK}</li>
     *   <li>配置值 ≥ 0 → 绝对数值</li>
     *   <li>配置值 &lt; 0 → maxHealth × |value|（maxHealth 越大生成/上限越高）</li>
     * </ul>
     */
    public static double resolve(double configured, float maxHealth) {
        // NaN fails the comparison below, and NaN times health is NaN, which is not finite.
        // Without this check a NaN setting would resolve to Double.MAX_VALUE instead of 1.
        if (Double.isNaN(configured)) {
            return INVALID_FALLBACK;
        }
        // Zero counts as absolute and returns 0. resolveX raises that to 1.
        if (configured >= 0) {
            return configured;
        }
        // 负：按生命值上限的倍率。溢出 → 取 Double.MAX_VALUE
        double v = maxHealth * Math.abs(configured);
        if (!Double.isFinite(v)) {
            // This also covers a NaN or infinite maxHealth, because either makes v non-finite.
            return Double.MAX_VALUE;
        }
        // A negative maxHealth would make v negative, so v is floored at 0.
        return Math.max(v, 0.0D);
    }

    /** x 轴下限为 1。 */
    public static double resolveX(double configured, float maxHealth) {
        // For example, a configured 0 or a max health of 0 resolves to 0 and is lifted to 1.
        return Math.max(INVALID_FALLBACK, resolve(configured, maxHealth));
    }

    /** y 轴下限为 0。超出 long 范围 → {@link Long#MAX_VALUE}。 */
    public static long resolveY(double configured, float maxHealth) {
        double v = resolve(configured, maxHealth);
        // (double) Long.MAX_VALUE rounds up to 2^63, so values at or above that saturate here.
        // Smaller values are truncated toward zero, so 20.9 becomes 20.
        if (v >= (double) Long.MAX_VALUE) {
            return Long.MAX_VALUE;
        }
        return Math.max(0L, (long) v);
    }
}
