/*
 * Checks the Better Combat bridge. An attack start from the local player plays the animation
 * registered for the held item on its stack's animator, and hitbox lookups for attack volumes
 * return only combat boxes. Items get renderers whose animators carry a better_combat controller,
 * and an item needs both a renderer-made animator on the stack and a registered animation name
 * before anything plays.
 */
package mod.azure.azurelib.common.compat.bettercombat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import mod.azure.azurelib.AzureLibClient;
import mod.azure.azurelib.TestClient;
import mod.azure.azurelib.TestWorld;
import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.AzAnimatorAccessor;
import mod.azure.azurelib.common.render.item.AzItemRenderer;
import mod.azure.azurelib.common.render.item.AzItemRendererRegistry;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.client.BetterCombatClientEvents;
import net.bettercombat.client.collision.OrientedBoundingBox;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class AzBetterCombatCompatTest {

    /**
     * SHIELD gets a renderer but no animation and STICK an animation but no renderer, so each
     * lacks one of the two parts an attack needs.
     */
    private static final Item SWORD = new Item(new Item.Properties());
    private static final Item AXE = new Item(new Item.Properties());
    private static final Item SHIELD = new Item(new Item.Properties());
    private static final Item STICK = new Item(new Item.Properties());

    private final TestClient client = new TestClient();

    AzBetterCombatCompatTest() {
        AzureLibClient.initialize();
        for (Item item : new Item[] {SWORD, AXE, SHIELD}) {
            AzItemRendererRegistry.register(item, new AzItemRenderer(TestClient.model(), TestClient.MODEL_TYPE,
                    () -> new AzAnimator<UUID, ItemStack>().addController("better_combat")));
        }
        AzBetterCombatAnimations.register(SWORD, "slash");
        // The animation name can depend on which hand attacks.
        AzBetterCombatAnimations.register(AXE, hand -> hand.isOffHand() ? "chop_left" : "chop_right");
        AzBetterCombatAnimations.register(STICK, "poke");
    }

    /**
     * Renders a fresh stack once through its item's registered renderer before it is used in an
     * attack; it is only called for items that have a renderer.
     */
    private ItemStack rendered(Item item) {
        ItemStack stack = new ItemStack(item);
        AzItemRendererRegistry.getOrNull(item).renderByItem(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, new PoseStack(),
                client.bufferSource, 0, 0);
        return stack;
    }

    /**
     * Fires the attack start event to its listeners, then reports what the better_combat
     * controller is playing, or null when the stack has no animator.
     */
    private static String attack(AbstractClientPlayer player, ItemStack stack, boolean offHand) {
        BetterCombatClientEvents.ATTACK_START.invoke(listener -> listener.onPlayerAttackStart(player, new AttackHand(stack, offHand)));
        AzAnimator<UUID, ItemStack> animator = AzAnimatorAccessor.getOrNull(stack);
        return animator == null ? null : animator.currentAnimation("better_combat");
    }

    @Test
    void attackStartPlaysTheItemsAnimationForTheLocalPlayer() {
        assertEquals("slash", attack(client.player, rendered(SWORD), false));
        assertEquals("chop_left", attack(client.player, rendered(AXE), true));
        // Attacks by a remote player are ignored, even though the stack has an animator.
        assertNull(attack(new RemotePlayer(client.level), rendered(SWORD), false));
        assertNull(attack(client.player, rendered(SHIELD), false));
        // The unrendered stick stack and the empty stack have no animator.
        assertNull(attack(client.player, new ItemStack(STICK), false));
        assertNull(attack(client.player, ItemStack.EMPTY, false));
    }

    @Test
    void attackVolumesHitCombatBoxesOnly() {
        // The three volumes sit at the head centre, the handle centre and away from the mob; the
        // handle is an interact box, so only the first finds a hit.
        TestWorld.pose(client.serverMob, client.serverPlayer);
        Vec3 size = new Vec3(0.2, 0.2, 0.2);
        Vec3 x = new Vec3(1, 0, 0);
        Vec3 y = new Vec3(0, 1, 0);
        Vec3 z = new Vec3(0, 0, 1);
        assertEquals("head", AzBetterCombatHitboxHandler.findHit(client.serverMob, new OrientedBoundingBox(new Vec3(0, 2.5, 0), size, x, y, z)).name());
        assertNull(AzBetterCombatHitboxHandler.findHit(client.serverMob, new OrientedBoundingBox(new Vec3(1, 1, 0), size, x, y, z)));
        assertNull(AzBetterCombatHitboxHandler.findHit(client.serverMob, new OrientedBoundingBox(new Vec3(3, 2.5, 0), size, x, y, z)));
    }
}
