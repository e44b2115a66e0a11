/*
 * Checks how an AzHitboxSet is declared and looked up, that the per-mob AzHitboxState is cached
 * and rebuilt when the mob's set changes, and which inputs the builder rejects.
 */
package mod.azure.azurelib.common.hitbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import mod.azure.azurelib.TestWorld;

import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

class AzHitboxSetTest {

    @Test
    void layoutIsDeclaredAndItsStateFollowsTheSet() {
        AzHitboxSet set = TestWorld.layout();
        assertEquals(2, set.indexOf("handle"));
        assertEquals(AzHitboxRole.INTERACT, set.byName("handle").role());
        assertEquals(2.0F, set.byName("head").damageMultiplier());
        assertEquals(true, set.byName("body").fitsCubes());

        TestWorld.TestMob mob = TestWorld.spawn(new ServerLevel());
        AzHitboxState state = AzHitboxes.getOrCreateState(mob);
        assertSame(set.size(), state.size());
        // A second lookup returns the cached state; replacing the set makes the next lookup build
        // a new state sized to it.
        assertSame(state, AzHitboxes.getOrCreateState(mob));
        mob.hitboxSet = AzHitboxSet.builder().add("tail").build();
        AzHitboxState replaced = AzHitboxes.getOrCreateState(mob);
        assertNotSame(state, replaced);
        assertEquals(1, replaced.size());
    }

    @Test
    void duplicateNamesAndA65thBoxAreRefused() {
        // A duplicate name fails at build time, while going past MAX_HITBOXES fails at the add
        // call itself.
        assertThrows(IllegalArgumentException.class, () -> AzHitboxSet.builder().add("arm").add("arm").build());
        AzHitboxSet.Builder builder = AzHitboxSet.builder();
        for (int i = 0; i < AzHitboxSet.MAX_HITBOXES; i++) {
            builder.add("bone" + i);
        }
        assertThrows(IllegalStateException.class, () -> builder.add("one_more"));
    }
}
