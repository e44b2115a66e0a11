package mod.azure.azurelib.common.compat.geckolib;

import com.mojang.blaze3d.vertex.PoseStack;

import mod.azure.azurelib.common.platform.Services;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Entry point for rendering GeckoLib armor; calls into {@link GeckoLibArmorBridge}
 * only when GeckoLib is loaded.
 */
public final class GeckoLibArmorCompat {

    /** GeckoLib's mod ID. */
    public static final String MOD_ID = "geckolib";

    /**
     * Boxed so that null means "not yet checked"; the platform query runs at most once per
     * non-racing caller.
     */
    private static Boolean isLoaded;

    public static boolean isLoaded() {
        if (isLoaded == null)
            isLoaded = Services.PLATFORM.isModLoaded(MOD_ID);
        return isLoaded;
    }

    /**
     * The GeckoLib armor model for this piece, or {@code null} when GeckoLib is not loaded
     * or does not supply one.
     */
    @Nullable
    public static HumanoidModel<?> getArmorModel(
            LivingEntity entity,
            ItemStack stack,
            EquipmentSlot slot,
            HumanoidModel<LivingEntity> fallback
    ) {
        if (!isLoaded())
            return null;
        // Bridge classes are reached only after the load check, so GeckoLib types are never
        // resolved when the mod is absent.
        return GeckoLibArmorBridge.getArmorModel(entity, stack, slot, fallback);
    }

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
        // Without GeckoLib loaded this is a silent no-op.
        if (!isLoaded())
            return;
        GeckoLibArmorBridge.renderArmorPiece(
                geoArmorModel, entity, stack, slot, base, pose, bufferSource,
                partialTick, packedLight, packedOverlay
        );
    }

    private GeckoLibArmorCompat() {
    }
}
