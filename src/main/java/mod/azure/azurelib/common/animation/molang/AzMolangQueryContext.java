package mod.azure.azurelib.common.animation.molang;

import mod.azure.azurelib.core.molang.MolangQueryContext;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * The Molang context of one animatable, which the Az {@code query.*} functions read.
 */
public class AzMolangQueryContext extends MolangQueryContext {

    /**
     * Any type is accepted. entity() and livingEntity() return null for anything that is not an
     * entity.
     */
    private final Object animatable;

    /** The context of {@code animatable}. */
    public AzMolangQueryContext(Object animatable) {
        this.animatable = animatable;
    }

    /** The animatable as an entity, or null when it is none. */
    @Nullable
    public Entity entity() {
        return animatable instanceof Entity entity ? entity : null;
    }

    /** The animatable as a living entity, or null when it is none. */
    @Nullable
    public LivingEntity livingEntity() {
        // When this is non-null, entity() is non-null too.
        return animatable instanceof LivingEntity living ? living : null;
    }
}
