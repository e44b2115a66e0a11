package mod.azure.azurelib;

import mod.azure.azurelib.common.hitbox.AzHitboxHit;
import mod.azure.azurelib.common.hitbox.AzHitboxHolder;
import mod.azure.azurelib.common.hitbox.AzHitboxRole;
import mod.azure.azurelib.common.hitbox.AzHitboxSet;
import mod.azure.azurelib.common.hitbox.AzHitboxSync;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The tests' world: a hitbox holder mob with one box of each role, and a pose for it.
 */
public final class TestWorld {

    /**
     * One block wide and two tall. The head box in poseData sits above this height.
     */
    public static final EntityType<TestMob> MOB = new EntityType<>("test_mob", 1.0F, 2.0F, 10);

    private TestWorld() {}

    /** A mob with the {@link #layout()} boxes that records the last hitbox interaction. */
    public static class TestMob extends LivingEntity implements AzHitboxHolder {
        /**
         * Public and mutable, so a test can swap in another hitbox set.
         */
        public AzHitboxSet hitboxSet = layout();
        /**
         * Null until the first hitbox interaction.
         */
        public AzHitboxHit interacted;

        public TestMob(Level level) {
            super(MOB, level);
        }

        @Override
        public AzHitboxSet getHitboxSet() {
            return hitboxSet;
        }

        @Override
        public InteractionResult onHitboxInteract(AzHitboxHit hit, Player player, InteractionHand hand) {
            // Every interaction is accepted; only the latest hit is kept.
            interacted = hit;
            return InteractionResult.SUCCESS;
        }
    }

    /** body (COMBAT), head (COMBAT, multiplier 2), handle (INTERACT), anchor (ANCHOR). */
    public static AzHitboxSet layout() {
        return AzHitboxSet.builder()
                .add("body")
                .add("head", box -> box.damageMultiplier(2.0F).tags("weak_spot"))
                .add("handle", box -> box.role(AzHitboxRole.INTERACT).size(4, 4, 4))
                .add("anchor", box -> box.role(AzHitboxRole.ANCHOR).size(2, 2, 2))
                .build();
    }

    public static TestMob spawn(Level level) {
        TestMob mob = new TestMob(level);
        level.addFreshEntity(mob);
        return mob;
    }

    public static ServerPlayer player(ServerLevel level, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(level);
        player.setPos(x, y, z);
        level.addFreshEntity(player);
        return player;
    }

    /**
     * The pose a client reports for a mob at yaw 0, relative to it: the body a plank turned 45 degrees about Y at
     * (0, 1, 0), the head a cube above the bounding box, the handle beside it, the anchor at (0, 1.5, 0.5).
     */
    public static float[] poseData() {
        // Half of 45 degrees, since the body's rotation is a quaternion: sin 22.5 degrees is about
        // 0.383 and cos about 0.924.
        float sin = (float) Math.sin(Math.PI / 8);
        float cos = (float) Math.cos(Math.PI / 8);
        // Ten floats per box, in layout order: position, three extents, then a quaternion with w
        // last, so (0, 0, 0, 1) is no rotation.
        return new float[] {
                0, 1, 0, 0.6F, 0.5F, 0.1F, 0, sin, 0, cos,
                0, 2.5F, 0, 0.25F, 0.25F, 0.25F, 0, 0, 0, 1,
                1, 1, 0, 0.2F, 0.2F, 0.2F, 0, 0, 0, 1,
                0, 1.5F, 0.5F, 0.1F, 0.1F, 0.1F, 0, 0, 0, 1};
    }

    /** Has {@code reporter} report {@link #poseData()} for the mob. */
    public static void pose(TestMob mob, ServerPlayer reporter) {
        // One flag per box in layout order, all set, so the report covers every box.
        AzHitboxSync.acceptReport(reporter, mob, 0, new boolean[] {true, true, true, true}, poseData());
    }
}
