// Stand-in for Better Combat's client events: the attack-start event, which the host fires.
package net.bettercombat.api.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.bettercombat.api.AttackHand;
import net.minecraft.client.player.AbstractClientPlayer;

public final class BetterCombatClientEvents {

    public static final Publisher<PlayerAttackStart> ATTACK_START = new Publisher<>();

    private BetterCombatClientEvents() {}

    @FunctionalInterface
    public interface PlayerAttackStart {
        void onPlayerAttackStart(AbstractClientPlayer player, AttackHand attackHand);
    }

    /** An event's listeners. */
    public static final class Publisher<T> {

        private final List<T> listeners = new CopyOnWriteArrayList<>();

        public void register(T listener) {
            listeners.add(listener);
        }

        /** Calls each listener. */
        public void invoke(Consumer<T> call) {
            listeners.forEach(call);
        }
    }
}
