/*
 * Tests the item animator view. One test checks that AzItemRenderer makes the display context's
 * view current only while it draws; the other checks that the optional view stream codec reads
 * values back in the order it wrote them.
 */
package mod.azure.azurelib.common.animation.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.PoseStack;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import mod.azure.azurelib.TestClient;
import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.render.item.AzItemRenderer;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class AzItemAnimatorViewTest {

    @Test
    void viewFollowsTheDisplayContextDuringAnItemRender() {
        // Built for its side effects: it initialises the library, sets Minecraft's client level
        // (which renderByItem reads for the game time), and supplies the buffers.
        TestClient client = new TestClient();
        List<AzItemAnimatorView> seen = new ArrayList<>();
        // Each time the animator applies its pose modifiers, this one records the view that is
        // current at that moment.
        AzItemRenderer renderer = new AzItemRenderer(TestClient.model(), TestClient.MODEL_TYPE,
                () -> new AzAnimator<UUID, ItemStack>().addPoseModifier(pose -> seen.add(AzItemAnimatorView.current())));
        ItemStack stack = new ItemStack(new Item(new Item.Properties()));
        // The same stack is drawn twice: left-hand first person should give FIRST_PERSON,
        // right-hand third person DEFAULT.
        renderer.renderByItem(stack, ItemDisplayContext.FIRST_PERSON_LEFT_HAND, new PoseStack(), client.bufferSource, 0, 0);
        renderer.renderByItem(stack, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, new PoseStack(), client.bufferSource, 0, 0);
        assertEquals(List.of(AzItemAnimatorView.FIRST_PERSON, AzItemAnimatorView.DEFAULT), seen);
        // After the renders, the view current before them is back, which is DEFAULT here.
        assertEquals(AzItemAnimatorView.DEFAULT, AzItemAnimatorView.current());
        assertEquals(AzItemAnimatorView.FIRST_PERSON, AzItemAnimatorView.fromDisplayContext(ItemDisplayContext.FIRST_PERSON_RIGHT_HAND));
        assertEquals(AzItemAnimatorView.DEFAULT, AzItemAnimatorView.fromDisplayContext(ItemDisplayContext.GUI));
        // Two cube bones of 24 vertices each, drawn in two renders: 24 × 2 × 2 = 96 vertices, all
        // under MODEL_TYPE because the item renderer passes no layers.
        assertEquals(24 * 2 * 2, client.buffers.get(TestClient.MODEL_TYPE).vertices().size());
    }

    @Test
    void optionalViewCodecRoundTrips() {
        ByteBuf buffer = Unpooled.buffer();
        List<Optional<AzItemAnimatorView>> values = List.of(Optional.empty(), Optional.of(AzItemAnimatorView.DEFAULT), Optional.of(AzItemAnimatorView.FIRST_PERSON));
        values.forEach(value -> AzItemAnimatorView.OPTIONAL_STREAM_CODEC.encode(buffer, value));
        // A stray byte after the three encoded values; decoding it must give empty rather than a
        // view.
        buffer.writeByte(7);
        for (Optional<AzItemAnimatorView> value : values) {
            assertEquals(value, AzItemAnimatorView.OPTIONAL_STREAM_CODEC.decode(buffer));
        }
        assertEquals(Optional.empty(), AzItemAnimatorView.OPTIONAL_STREAM_CODEC.decode(buffer));
    }
}
