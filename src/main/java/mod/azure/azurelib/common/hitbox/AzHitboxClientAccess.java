package mod.azure.azurelib.common.hitbox;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.ApiStatus;

/**
 * Client render internals, kept out of the public API surface.
 */
@ApiStatus.Internal
public final class AzHitboxClientAccess {

	private AzHitboxClientAccess() {
		throw new UnsupportedOperationException();
	}

	/**
	 * The per-hitbox fit cache of the state, one slot per hitbox, reallocated when there is none yet or the model
	 * changes.
	 */
	public static float[][] fitCache(AzHitboxState state, UUID modelUUID) {
		// Objects.equals lets a null model match a null model. Any model change drops every cached
		// fit, because slots are indexed by hitbox position.
		if (state.fitCache == null || !Objects.equals(state.fitModel, modelUUID)) {
			// There is one slot per hitbox in the state, so slot indices line up with set indices;
			// each slot starts null.
			state.fitCache = new float[state.size()][];
			state.fitModel = modelUUID;
		}
		return state.fitCache;
	}

	/**
	 * Writes the box for one hitbox.
	 */
	public static void setBox(AzHitboxState state, int index, float cx, float cy, float cz, float hx, float hy, float hz, float qx, float qy, float qz, float qw) {
		state.setBox(index, cx, cy, cz, hx, hy, hz, qx, qy, qz, qw);
	}

	/**
	 * Marks one hitbox inactive.
	 */
	public static void setInactive(AzHitboxState state, int index) {
		state.setInactive(index);
	}

	/**
	 * Commits the captured boxes for the entity at the given game time and reference yaw.
	 */
	public static void commit(AzHitboxState state, Entity entity, long gameTime, float referenceYaw) {
		state.commit(entity, gameTime, referenceYaw);
	}

	/**
	 * Records the game time of the latest render capture.
	 */
	public static void markRendered(AzHitboxState state, long gameTime) {
		state.lastRenderCaptureTime = gameTime;
	}

	/**
	 * Whether a render capture was recorded at or after {@code gameTime}.
	 */
	public static boolean wasRenderedSince(AzHitboxState state, long gameTime) {
		// Long.MIN_VALUE marks "never rendered". Without that check, a query for Long.MIN_VALUE
		// would count as rendered.
		return state.lastRenderCaptureTime != Long.MIN_VALUE && state.lastRenderCaptureTime >= gameTime;
	}

	/**
	 * One component of the resolved locator data for one hitbox.
	 */
	public static float localData(AzHitboxState state, int index, int component) {
		return state.localData(index, component);
	}
}
