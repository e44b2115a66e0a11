package mod.azure.azurelib.common.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.AzAnimatorAccessor;
import mod.azure.azurelib.common.hitbox.client.AzHitboxClientHooks;
import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.render.AzModelRenderer;
import mod.azure.azurelib.common.render.AzRendererPipelineContext;
import mod.azure.azurelib.common.render.layer.AzRenderLayer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Renders an entity with a baked model: animates the entity's animator, draws the bones and the render layers,
 * then lets the hitbox hooks capture the pose.
 *
 * @param <T> the entity type
 */
public class AzEntityRenderer<T extends Entity> extends EntityRenderer<T> {

    private final AzBakedModel model;
    private final RenderType renderType;
    private final Supplier<AzAnimator<UUID, T>> animatorFactory;
    private final List<AzRenderLayer<UUID, T>> renderLayers = new ArrayList<>();

    /**
     * A renderer of {@code model} in {@code renderType}; entities without an animator get one from
     * {@code animatorFactory}.
     */
    public AzEntityRenderer(EntityRendererProvider.Context context, AzBakedModel model, RenderType renderType,
            Supplier<AzAnimator<UUID, T>> animatorFactory) {
        super(context);
        this.model = model;
        this.renderType = renderType;
        this.animatorFactory = animatorFactory;
    }

    /**
     * Adds a render layer and returns this renderer.
     */
    public AzEntityRenderer<T> addRenderLayer(AzRenderLayer<UUID, T> layer) {
        renderLayers.add(layer);
        return this;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // A fresh context per call, so nothing from one entity's draw carries into the next;
        // entities never get an overlay here.
        var context = new AzRendererPipelineContext<UUID, T>(entity, poseStack, bufferSource, renderType, packedLight, OverlayTexture.NO_OVERLAY);
        renderLayers.forEach(layer -> layer.preRender(context));
        pose(entity, partialTick, poseStack, context);
        renderLayers.forEach(layer -> layer.render(context));
        // The hooks run last, once animation, bones and layers have all run for this frame.
        AzHitboxClientHooks.afterEntityRender(entity, model, partialTick, bufferSource, entityRenderDispatcher.shouldRenderHitBoxes());
    }

    /**
     * Poses the entity as {@link #render} would, without drawing, and hands the pose to the hitbox hooks.
     */
    public void poseOffscreen(T entity, float partialTick) {
        // A fresh stack makes the origin the identity, so the local matrices come out
        // entity-relative; the null context carries no buffers.
        pose(entity, partialTick, new PoseStack(), null);
        AzHitboxClientHooks.afterOffscreenPose(entity, model, partialTick);
    }

    private void pose(T entity, float partialTick, PoseStack poseStack, @Nullable AzRendererPipelineContext<UUID, T> context) {
        // The entity keeps the animator it got first; the factory runs only for an entity without
        // one.
        AzAnimator<UUID, T> animator = AzAnimatorAccessor.getOrCreate(entity, animatorFactory);
        animator.setActiveModel(model);
        // Animation time is game time plus the partial tick: tick 100 at partial 0.5 animates at
        // 100.5.
        animator.animate(entity, entity.level().getGameTime() + partialTick, partialTick);
        // Local-space matrices are relative to the pose the caller placed the entity at.
        Matrix4f origin = new Matrix4f(poseStack.last().pose()).invert();
        poseStack.pushPose();
        // The same yaw that the hitbox capture commits with.
        float yaw = entity instanceof LivingEntity living ? Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot) : entity.getYRot();
        // A yaw of 0 turns the model 180 degrees about Y.
        poseStack.mulPose(Axis.YP.rotationDegrees(180F - yaw));
        // Entities that are not living always draw at scale 1.
        float scale = entity instanceof LivingEntity living ? living.getScale() : 1F;
        poseStack.scale(scale, scale, scale);
        AzModelRenderer.renderBones(model, poseStack, origin, context, renderLayers);
        // Leaves the caller's stack as it was handed in.
        poseStack.popPose();
    }
}
