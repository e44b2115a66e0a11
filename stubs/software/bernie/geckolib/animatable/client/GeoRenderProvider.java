// Stand-in for GeckoLib's GeoRenderProvider: supplies an item's armour renderer.
package software.bernie.geckolib.animatable.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;

public interface GeoRenderProvider {

    GeoRenderProvider DEFAULT = new GeoRenderProvider() {};

    static GeoRenderProvider of(ItemStack stack) {
        return stack.getItem() instanceof GeoItem item ? item.getRenderProvider() : DEFAULT;
    }

    @Nullable
    default <T extends LivingEntity> HumanoidModel<?> getGeoArmorRenderer(@Nullable T livingEntity, ItemStack itemStack,
            @Nullable EquipmentSlot equipmentSlot, @Nullable HumanoidModel<T> original) {
        return null;
    }
}
