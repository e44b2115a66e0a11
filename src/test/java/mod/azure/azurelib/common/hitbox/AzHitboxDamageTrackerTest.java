/*
 * Checks that a hitbox claimed by a player is applied to that player's damage or interaction on
 * the mob. A valid melee claim on a combat box scales the damage by its multiplier and is used up
 * once, expired or invalid claims change nothing, and an interact claim is passed to the holder's
 * handler.
 */
package mod.azure.azurelib.common.hitbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import mod.azure.azurelib.TestWorld;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;

import org.junit.jupiter.api.Test;

class AzHitboxDamageTrackerTest {

    private final ServerLevel level = new ServerLevel();
    private final TestWorld.TestMob mob = TestWorld.spawn(level);
    private final ServerPlayer player = TestWorld.player(level, 0, 0, -2);

    AzHitboxDamageTrackerTest() {
        // Posing gives the mob live hitboxes, with the player two blocks away.
        TestWorld.pose(mob, player);
    }

    @Test
    void meleeClaimOnTheHeadDoublesTheDamageOnce() {
        // Index 1 is the head, whose 2.0 multiplier turns 4 into 8.
        AzHitboxDamageTracker.claimMelee(player, mob, 1);
        DamageSource source = new DamageSource(player, player);
        assertEquals(8.0F, AzHitboxDamageTracker.applyHurt(mob, source, 4.0F));
        mob.hurt(source, 8.0F);
        AzHitboxHit accepted = AzHitboxDamageTracker.takeAccepted(mob, source);
        assertEquals("head", accepted.name());
        // The accepted hit is also what AzHitboxes reports as the mob's last hit.
        assertSame(accepted, AzHitboxes.getLastHit(mob));
        assertNull(AzHitboxDamageTracker.takeAccepted(mob, source));
        // The claim was used up by the first damage.
        assertEquals(4.0F, AzHitboxDamageTracker.applyHurt(mob, new DamageSource(player, player), 4.0F));
    }

    @Test
    void claimsThatAreExpiredOrInvalidAreNotAttributed() {
        AzHitboxDamageTracker.claimMelee(player, mob, 1);
        // Two ticks later the claim has expired and the damage stays at 4.
        level.setGameTime(2);
        assertEquals(4.0F, AzHitboxDamageTracker.applyHurt(mob, new DamageSource(player, player), 4.0F));

        TestWorld.pose(mob, player);
        // Not a COMBAT box, an index out of range, and a player out of reach.
        AzHitboxDamageTracker.claimMelee(player, mob, 2);
        assertEquals(4.0F, AzHitboxDamageTracker.applyHurt(mob, new DamageSource(player, player), 4.0F));
        AzHitboxDamageTracker.claimMelee(player, mob, 9);
        assertEquals(4.0F, AzHitboxDamageTracker.applyHurt(mob, new DamageSource(player, player), 4.0F));
        ServerPlayer far = TestWorld.player(level, 0, 0, -9);
        AzHitboxDamageTracker.claimMelee(far, mob, 1);
        assertEquals(4.0F, AzHitboxDamageTracker.applyHurt(mob, new DamageSource(far, far), 4.0F));

        // An invulnerable target still has the multiplier applied but accepts no hit.
        AzHitboxDamageTracker.claimMelee(player, mob, 1);
        DamageSource source = new DamageSource(player, player);
        mob.setInvulnerable(true);
        assertEquals(8.0F, AzHitboxDamageTracker.applyHurt(mob, source, 4.0F));
        assertNull(AzHitboxDamageTracker.takeAccepted(mob, source));
    }

    @Test
    void interactClaimIsDispatchedToTheHolder() {
        // Without a claim the interaction passes.
        assertEquals(InteractionResult.PASS, AzHitboxInteractions.interact(player, mob, InteractionHand.MAIN_HAND));
        // Index 0 is not the interact box, so this claim is not passed on either.
        AzHitboxDamageTracker.claimInteract(player, mob, 0);
        assertEquals(InteractionResult.PASS, AzHitboxInteractions.interact(player, mob, InteractionHand.MAIN_HAND));

        AzHitboxDamageTracker.claimInteract(player, mob, 2);
        // Index 2 is the handle, an INTERACT box; the holder receives it and the call succeeds.
        assertEquals(InteractionResult.SUCCESS, AzHitboxInteractions.interact(player, mob, InteractionHand.MAIN_HAND));
        assertEquals("handle", mob.interacted.name());
        // The claim is taken by the first interaction.
        assertEquals(InteractionResult.PASS, AzHitboxInteractions.interact(player, mob, InteractionHand.MAIN_HAND));
    }
}
