package mod.azure.azurelib.common.compat.geckolib;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

/**
 * The class that references GeckoLib types directly for {@link GeckoLibArmorCompat}.
 *
 * <p>Only reached through {@link GeckoLibArmorCompat}'s {@code isLoaded()} gate.</p>
 */
@ApiStatus.Internal
public final class GeckoLibArmorBridge {

    /**
     * The GeckoLib armor renderer for this piece, or {@code null} when the item is not a
     * {@link GeoItem} or does not supply a {@link GeoArmorRenderer}.
     */
    @Nullable
    public static HumanoidModel<?> getArmorModel(
            LivingEntity entity,
            ItemStack stack,
            EquipmentSlot slot,
            HumanoidModel<LivingEntity> fallback
    ) {
        // A non-GeoItem stack returns null before GeoRenderProvider is ever asked.
        if (!(stack.getItem() instanceof GeoItem))
            return null;
        HumanoidModel<?> model = GeoRenderProvider.of(stack).getGeoArmorRenderer(entity, stack, slot, fallback);
        // Only a GeoArmorRenderer is returned. Any other model, including the fallback, maps to
        // null so the caller's own rendering applies.
        return model instanceof GeoArmorRenderer<?> ? model : null;
    }

    /**
     * Renders one armor piece: prepares the renderer, applies bone visibility for the
     * given part, then renders to buffer.
     */
    public static void renderArmorPiece(
            HumanoidModel<?> geoArmorModel,
            LivingEntity entity,
            ItemStack stack,
            EquipmentSlot slot,
            ModelPart base,
            PoseStack pose,
            MultiBufferSource bufferSource,
            float partialTick,
            int packedLight,
            int packedOverlay
    ) {
        if (!(geoArmorModel instanceof GeoArmorRenderer<?> renderer))
            return;

        // Preparation has to come before the visibility step; the four trailing animation
        // arguments are passed as zero.
        renderer.prepForRender(entity, stack, slot, renderer, bufferSource, partialTick, 0.0F, 0.0F, 0.0F, 0.0F);
        renderer.applyBoneVisibilityByPart(slot, base, renderer);
        // The vertex consumer is null, so the renderer obtains its buffers from the source given
        // to prepForRender. The -1 colour argument is passed as is.
        renderer.renderToBuffer(pose, null, packedLight, packedOverlay, -1);
    }

    private GeckoLibArmorBridge() {
    }
}
