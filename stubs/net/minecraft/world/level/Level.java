// Stand-in for Minecraft 1.21.1's Level: its side, game time, and its entities by id and by area.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public abstract class Level {

    public final boolean isClientSide;
    private long gameTime;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    /**
     * Always accepts, replacing an entity with the same id; Minecraft's server level refuses a
     * duplicate UUID.
     */
    public boolean addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        return true;
    }

    @Nullable
    public Entity getEntity(int id) {
        return entities.get(id);
    }

    /** Entities other than {@code except} whose bounding box meets {@code area} and that match {@code predicate}. */
    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity != except && entity.getBoundingBox().intersects(area) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    protected Iterable<Entity> allEntities() {
        return entities.values();
    }
}
