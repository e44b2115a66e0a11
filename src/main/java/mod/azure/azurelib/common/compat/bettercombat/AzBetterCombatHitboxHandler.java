package mod.azure.azurelib.common.compat.bettercombat;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import mod.azure.azurelib.common.hitbox.AzHitboxHit;
import mod.azure.azurelib.common.hitbox.AzHitboxRole;
import mod.azure.azurelib.common.hitbox.AzHitboxes;
import mod.azure.azurelib.common.hitbox.AzOrientedBox;

import net.bettercombat.client.collision.OrientedBoundingBox;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Collision between Better Combat attack volumes and AzureLib combat hitboxes.
 */
public final class AzBetterCombatHitboxHandler {

	/** Squared length below which a candidate separating axis is treated as degenerate. */
	private static final double EPSILON = 1.0e-12;

	/**
	 * Per-thread map of entities to the hitbox boxes their attack volume intersected.
	 */
	private static final ThreadLocal<Map<Entity, List<AzOrientedBox>>> COLLISION_HITS =
			ThreadLocal.withInitial(IdentityHashMap::new);

	private AzBetterCombatHitboxHandler() {
	}

	/**
	 * The current thread's entity → intersected hitbox boxes map.
	 */
	public static Map<Entity, List<AzOrientedBox>> collisionHits() {
		return COLLISION_HITS.get();
	}

	/**
	 * Currently-active {@code COMBAT}-role AzureLib hitboxes for an entity.
	 */
	public static List<AzHitboxHit> combatHitboxes(Entity entity) {
		return AzHitboxes.getActiveHitboxes(entity, hitbox -> hitbox.role() == AzHitboxRole.COMBAT);
	}

	/**
	 * First {@code COMBAT} hitbox on {@code target} the swing volume touches,
	 * or {@code null}.
	 */
	@Nullable
	public static AzHitboxHit findHit(Entity target, AzOrientedBox swingBox) {
		for (AzHitboxHit hit : combatHitboxes(target))
			if (swingBox.intersects(hit.box()))
				return hit;
		return null;
	}

	/**
	 * First {@code COMBAT} hitbox on {@code target} the Better Combat
	 * oriented attack box touches, or {@code null}.
	 */
	@Nullable
	public static AzHitboxHit findHit(Entity target, OrientedBoundingBox attackBox) {
		for (AzHitboxHit hit : combatHitboxes(target))
			if (intersects(attackBox, hit.box()))
				return hit;
		return null;
	}

	public static List<AzOrientedBox> intersecting(List<AzHitboxHit> hits, OrientedBoundingBox attackBox) {
		// This list is usually small; a swing touching one or two hitboxes is the expected case.
		List<AzOrientedBox> touched = new ArrayList<>(2);
		for (AzHitboxHit hit : hits)
			if (intersects(attackBox, hit.box()))
				touched.add(hit.box());
		return touched;
	}

	// -------------------------------------------------------------------
	// Oriented box ∩ oriented volume
	// -------------------------------------------------------------------

	/**
	 * Oriented box ∩ oriented volume via separating axis: candidates are the
	 * two local bases and the nine edge-cross products. An empty axis means
	 * the edges are parallel and cannot separate, so it is skipped, not
	 * treated as a hit.
	 */
	private static boolean intersects(OrientedBoundingBox box, AzOrientedBox volume) {
		Vec3[] a = box.vertices;
		Vec3[] b = volume.corners();
		// Better Combat's vertices can be null before the box is computed, and that case counts as
		// no hit.
		if (a == null)
			return false;
		Vec3[] axesA = { box.axisX, box.axisY, box.axisZ };
		Vec3[] axesB = { volume.axisX(), volume.axisY(), volume.axisZ() };
		// There are 15 candidate axes: 3 face axes from each box plus 9 cross products. The boxes
		// overlap only if none of them separates.
		for (Vec3 axis : axesA)
			if (separated(a, b, axis))
				return false;
		for (Vec3 axis : axesB)
			if (separated(a, b, axis))
				return false;
		for (Vec3 ea : axesA)
			for (Vec3 eb : axesB)
				if (separated(a, b, ea.cross(eb)))
					return false;
		return true;
	}

	private static boolean separated(Vec3[] a, Vec3[] b, Vec3 axis) {
		// A degenerate axis cannot prove separation, so it returns false and checking continues.
		if (axis.lengthSqr() < EPSILON)
			return false;
		double minA = Double.POSITIVE_INFINITY;
		double maxA = Double.NEGATIVE_INFINITY;
		double minB = Double.POSITIVE_INFINITY;
		double maxB = Double.NEGATIVE_INFINITY;
		for (Vec3 v : a) {
			double p = v.dot(axis);
			minA = Math.min(minA, p);
			maxA = Math.max(maxA, p);
		}
		for (Vec3 v : b) {
			double p = v.dot(axis);
			minB = Math.min(minB, p);
			maxB = Math.max(maxB, p);
		}
		// Strict comparisons mean projections that only touch at a single value still count as
		// overlapping.
		return maxA < minB || maxB < minA;
	}
}
