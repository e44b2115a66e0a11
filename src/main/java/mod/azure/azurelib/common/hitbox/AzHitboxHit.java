package mod.azure.azurelib.common.hitbox;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * A resolved hit: which entity, which declared hitbox and its index, the intersected box, and the intersection
 * point.
 */
public record AzHitboxHit(
		Entity entity,
		AzHitbox hitbox,
		int index,
		AzOrientedBox box,
		Vec3 location
) {

	/**
	 * Names are unique within a set, so the name identifies the box on its entity.
	 */
	public String name() {
		return hitbox.name();
	}

	public boolean hasTag(String tag) {
		return hitbox.hasTag(tag);
	}
}
