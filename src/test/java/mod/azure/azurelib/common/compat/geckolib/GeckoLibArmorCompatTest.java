/*
 * Checks the GeckoLib armour bridge. getArmorModel returns the model a GeoItem's render provider
 * hands out only when it is a GeoArmorRenderer, and renderArmorPiece passes the slot and the
 * visible part to that renderer and draws into the buffer source.
 */
package mod.azure.azurelib.common.compat.geckolib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.blaze3d.vertex.PoseStack;

import mod.azure.azurelib.TestClient;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

class GeckoLibArmorCompatTest {

    /** A GeckoLib armour item whose provider hands out {@code model}. */
    static final class Helmet extends Item implements GeoItem {
        final HumanoidModel<?> model;

        Helmet(HumanoidModel<?> model) {
            super(new Properties());
            this.model = model;
        }

        @Override
        public GeoRenderProvider getRenderProvider() {
            // The provider ignores the entity, stack, slot and original model and always hands
            // back the model given to the item.
            return new GeoRenderProvider() {
                @Override
                public <T extends LivingEntity> HumanoidModel<?> getGeoArmorRenderer(T entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<T> original) {
                    return model;
                }
            };
        }
    }

    private final TestClient client = new TestClient();
    /**
     * A plain humanoid model, passed as the original and also used as a provider result that is
     * not a GeoArmorRenderer.
     */
    private final HumanoidModel<LivingEntity> fallback = new HumanoidModel<>();

    @Test
    void geckoLibArmourIsModelledAndRenderedThroughTheBridge() {
        GeoArmorRenderer<Helmet> renderer = new GeoArmorRenderer<>();
        ItemStack helmet = new ItemStack(new Helmet(renderer));
        HumanoidModel<?> model = GeckoLibArmorCompat.getArmorModel(client.mob, helmet, EquipmentSlot.HEAD, fallback);
        assertSame(renderer, model);
        // A GeoItem whose provider returns a plain model and an item that is not a GeoItem both
        // yield null.
        assertNull(GeckoLibArmorCompat.getArmorModel(client.mob, new ItemStack(new Helmet(fallback)), EquipmentSlot.HEAD, fallback));
        assertNull(GeckoLibArmorCompat.getArmorModel(client.mob, new ItemStack(new Item(new Item.Properties())), EquipmentSlot.HEAD, fallback));

        ModelPart head = new ModelPart();
        // Rendering records the slot and the visible part on the renderer and emits a vertex into
        // the client's cutout buffer.
        GeckoLibArmorCompat.renderArmorPiece(model, client.mob, helmet, EquipmentSlot.HEAD, head, new PoseStack(), client.bufferSource, 0, 0, 0);
        assertEquals(EquipmentSlot.HEAD, renderer.currentSlot());
        assertSame(head, renderer.visiblePart());
        assertEquals(1, client.buffers.get(RenderType.cutout()).vertices().size());
    }
}
