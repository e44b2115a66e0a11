package mod.azure.azurelib.common.hitbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * The authored hitbox layout for an entity: an ordered list of {@link AzHitbox} boxes plus the set-level behavior.
 * Indices are positions in this list; they identify boxes in claims and hits. Names must be unique.
 */
public final class AzHitboxSet {

	/**
	 * Hard cap on declared boxes.
	 */
	public static final int MAX_HITBOXES = 64;

	private final List<AzHitbox> hitboxes;
	private final Map<String, Integer> indexByName;
	private final boolean keepEntityBox;
	private final boolean serverSync;
	private final int reportIntervalTicks;
	private final int poseTimeoutTicks;
	private final float maxReach;
	private final float maxHalfExtent;

	private AzHitboxSet(Builder builder) {
		// The list is copied, so later changes to the builder never alter a built set.
		this.hitboxes = List.copyOf(builder.hitboxes);
		Map<String, Integer> map = new HashMap<>();
		for (int i = 0; i < hitboxes.size(); i++) {
			// Duplicate names are rejected only here at build time, not when boxes are added.
			if (map.put(hitboxes.get(i).name(), i) != null) {
				throw new IllegalArgumentException("Duplicate hitbox name: " + hitboxes.get(i).name());
			}
		}
		this.indexByName = Collections.unmodifiableMap(map);
		this.keepEntityBox = builder.keepEntityBox;
		this.serverSync = builder.serverSync;
		this.reportIntervalTicks = builder.reportIntervalTicks;
		this.poseTimeoutTicks = builder.poseTimeoutTicks;
		this.maxReach = builder.maxReach;
		this.maxHalfExtent = builder.maxHalfExtent;
	}

	public static Builder builder() {
		return new Builder();
	}

	public int size() {
		return hitboxes.size();
	}

	public boolean isEmpty() {
		return hitboxes.isEmpty();
	}

	public AzHitbox get(int index) {
		return hitboxes.get(index);
	}

	public List<AzHitbox> hitboxes() {
		// This is the unmodifiable copy made at construction.
		return hitboxes;
	}

	/**
	 * Index of the named hitbox, or -1 when absent.
	 */
	public int indexOf(String name) {
		Integer index = indexByName.get(name);
		return index == null ? -1 : index;
	}

	@Nullable
	public AzHitbox byName(String name) {
		int index = indexOf(name);
		return index < 0 ? null : hitboxes.get(index);
	}

	/**
	 * Whether the entity bounding box still counts alongside the hitboxes: a miss on every box falls back to it, a
	 * closer bounding box hit wins, and containment is OR-ed with it.
	 */
	public boolean keepEntityBox() {
		return keepEntityBox;
	}

	/**
	 * Whether geometry is synced to the server (default on).
	 */
	public boolean serverSync() {
		return serverSync;
	}

	public int reportIntervalTicks() {
		return reportIntervalTicks;
	}

	public int poseTimeoutTicks() {
		return poseTimeoutTicks;
	}

	/**
	 * Per-half-extent ceiling for synced boxes.
	 */
	public float maxHalfExtent() {
		return maxHalfExtent;
	}

	/**
	 * The entity-relative reach envelope: the declared value when positive, otherwise derived from the bounding box
	 * (at least 4 blocks).
	 */
	public double resolveMaxReach(Entity entity) {
		if (maxReach > 0) {
			return maxReach;
		}
		// Example: a 0.6 by 1.8 entity gives 5.4, while a 0.5 by 0.5 entity gives 1.5, which is
		// raised to 4.
		return Math.max(4.0, 3.0 * Math.max(entity.getBbWidth(), entity.getBbHeight()));
	}

	public static final class Builder {

		private final List<AzHitbox> hitboxes = new ArrayList<>();
		private boolean keepEntityBox = false;
		private boolean serverSync = true;
		private int reportIntervalTicks = 2;
		private int poseTimeoutTicks = 10;
		/**
		 * Negative means the reach is derived from the bounding box in resolveMaxReach.
		 */
		private float maxReach = -1.0F;
		private float maxHalfExtent = 4.0F;

		private Builder() {}

		/**
		 * Adds a box named after its locator, with default settings.
		 */
		public Builder add(String bone) {
			return add(AzHitbox.builder(bone).build());
		}

		/**
		 * Adds a box named after its locator with configuration.
		 */
		public Builder add(String bone, UnaryOperator<AzHitbox.Builder> configure) {
			return add(configure.apply(AzHitbox.builder(bone)).build());
		}

		/**
		 * Adds a box with an explicit name on an explicit locator.
		 */
		public Builder add(String name, String bone, UnaryOperator<AzHitbox.Builder> configure) {
			return add(configure.apply(AzHitbox.builder(name, bone)).build());
		}

		public Builder add(AzHitbox hitbox) {
			// Adding a 65th box throws, whichever add overload is used.
			if (hitboxes.size() >= MAX_HITBOXES) {
				throw new IllegalStateException("An AzHitboxSet can hold at most " + MAX_HITBOXES + " hitboxes");
			}
			hitboxes.add(hitbox);
			return this;
		}

		/**
		 * Keeps the entity bounding box in hit tests alongside the hitboxes; containment is OR-ed with it.
		 */
		public Builder keepEntityBox(boolean keep) {
			this.keepEntityBox = keep;
			return this;
		}

		/**
		 * Opts the entity out of server geometry sync.
		 */
		public Builder clientOnly() {
			this.serverSync = false;
			return this;
		}

		public Builder reportInterval(int ticks) {
			// Zero or negative intervals become 1.
			this.reportIntervalTicks = Math.max(1, ticks);
			return this;
		}

		public Builder poseTimeout(int ticks) {
			// Zero or negative timeouts become 1.
			this.poseTimeoutTicks = Math.max(1, ticks);
			return this;
		}

		/**
		 * Entity-relative reach envelope. When not positive it is derived from the bounding box.
		 */
		public Builder maxReach(float blocks) {
			// The value is stored unclamped; any value of zero or less selects the derived
			// envelope.
			this.maxReach = blocks;
			return this;
		}

		/**
		 * Per-half-extent ceiling for synced boxes.
		 */
		public Builder maxHalfExtent(float blocks) {
			// The value is stored as given, with no lower bound.
			this.maxHalfExtent = blocks;
			return this;
		}

		public AzHitboxSet build() {
			return new AzHitboxSet(this);
		}
	}
}
