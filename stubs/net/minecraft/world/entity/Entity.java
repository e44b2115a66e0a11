// Stand-in for Minecraft 1.21.1's Entity: position, rotation, bounding box, level and id. It also holds the
// hitbox state and animator fields that the library's entity mixins add to every entity.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.AzAnimatorAccessor;
import mod.azure.azurelib.common.hitbox.AzHitboxState;
import mod.azure.azurelib.common.hitbox.AzHitboxStateAccessor;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class Entity implements AzHitboxStateAccessor, AzAnimatorAccessor {

    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private final Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private final UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    public double xo;
    public double yo;
    public double zo;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private boolean invulnerable;
    @Nullable
    private Component customName;
    @Nullable
    private AzHitboxState hitboxState;
    @Nullable
    private AzAnimator<?, ?> animator;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    /** Copies the current position and rotation into the previous-tick values, as each tick does first. */
    public void setOldPosAndRot() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, x), Mth.lerp(partialTick, yo, y), Mth.lerp(partialTick, zo, z));
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getBbWidth() {
        // Read straight from the type, so a living entity's scale never widens the box here,
        // unlike vanilla, where its dimensions are scaled by the scale attribute.
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public float getEyeHeight() {
        return getBbHeight() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    /** The unit look vector for the pitch and yaw, as vanilla computes it. */
    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored and the current pitch and yaw are used, whereas vanilla
        // interpolates them from the previous tick's values.
        float pitch = xRot * 0.017453292F;
        float yaw = -yRot * 0.017453292F;
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public double distanceToSqr(Entity other) {
        return position().distanceToSqr(other.position());
    }

    /** Nothing here removes entities. */
    public boolean isRemoved() {
        return false;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isInvulnerableTo(DamageSource source) {
        // Only the flag counts and the source is ignored; vanilla also weighs the source, so
        // damage that bypasses invulnerability still gets through.
        return invulnerable;
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    @Override
    @Nullable
    public AzHitboxState azurelib$getHitboxState() {
        return hitboxState;
    }

    @Override
    public void azurelib$setHitboxState(AzHitboxState state) {
        this.hitboxState = state;
    }

    @Override
    @Nullable
    public AzAnimator<?, ?> azurelib$getAnimator() {
        return animator;
    }

    @Override
    public void azurelib$setAnimator(AzAnimator<?, ?> animator) {
        this.animator = animator;
    }
}
