// Stand-in for GeckoLib's GeoArmorRenderer: remembers what it was prepared with and which part it shows, and
// draws one vertex at the pose's origin through the buffer source it was prepared with.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;

public class GeoArmorRenderer<T extends Item & GeoItem> extends HumanoidModel<LivingEntity> {

    @Nullable
    private MultiBufferSource bufferSource;
    @Nullable
    private EquipmentSlot currentSlot;
    @Nullable
    private ModelPart visiblePart;

    /**
     * Keeps only buffer source and slot; GeckoLib also stores entity, stack and base model.
     */
    public void prepForRender(@Nullable Entity entity, ItemStack stack, @Nullable EquipmentSlot slot, @Nullable HumanoidModel<?> baseModel,
            @Nullable MultiBufferSource bufferSource, float partialTick, float limbSwing, float limbSwingAmount, float netHeadYaw, float headPitch) {
        this.bufferSource = bufferSource;
        this.currentSlot = slot;
    }

    /**
     * Only records the part; GeckoLib toggles bone visibility.
     */
    public void applyBoneVisibilityByPart(EquipmentSlot currentSlot, ModelPart currentPart, HumanoidModel<?> model) {
        this.visiblePart = currentPart;
    }

    public void renderToBuffer(PoseStack poseStack, @Nullable VertexConsumer buffer, int packedLight, int packedOverlay, int colour) {
        VertexConsumer target = buffer != null ? buffer : bufferSource.getBuffer(RenderType.cutout());
        // One vertex only, where GeckoLib renders the whole bone model.
        target.addVertex(poseStack.last(), 0, 0, 0);
    }

    @Nullable
    public EquipmentSlot currentSlot() {
        return currentSlot;
    }

    @Nullable
    public ModelPart visiblePart() {
        return visiblePart;
    }
}
