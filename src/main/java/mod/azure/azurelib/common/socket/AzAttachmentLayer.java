package mod.azure.azurelib.common.socket;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.model.AzBoneLocator;
import mod.azure.azurelib.common.render.AzRendererPipelineContext;
import mod.azure.azurelib.common.render.layer.AzRenderLayer;

import org.jetbrains.annotations.Nullable;

/**
 * Render layer for {@link AzBoneSocket}s, draws content that is defined by a {@link AzAttachment}.
 * {@link AzBoneSockets} resolves the same sockets for queries outside rendering.
 * <p>
 * A socket can be attached to a bone or to a named {@link AzBoneLocator}
 *
 * @param <K> the entity type
 * @param <T> the animatable type
 *
 * @see AzBoneSocket
 * @see AzAttachment
 * @see AzRenderLayer
 */
@SuppressWarnings("UnusedReturnValue")
public class AzAttachmentLayer<K, T> implements AzRenderLayer<K, T> {
    /**
     * Sockets are split by key: those with a locator are indexed by locator name, all others by
     * bone name.
     */
    private final Map < String, List < Entry < T >> > byBone = new HashMap <> ();
    private final Map < String, List < Entry < T >> > byLocator = new HashMap <> ();

    /**
     * Attach a {@link AzAttachment} to be rendered at a {@link AzBoneSocket}
     *
     * @param socket     the socket
     * @param attachment the attachment to be rendered
     * @return the Attachment layer for builder pattern
     */
    public AzAttachmentLayer<K, T> attach(AzBoneSocket socket, AzAttachment<T> attachment) {
        Objects.requireNonNull(socket, "socket");
        Objects.requireNonNull(attachment, "attachment");
        Entry < T > entry = new Entry <> (socket, attachment);
        // A locator takes precedence, so a socket that names both a locator and a bone is only
        // found through the locator.
        if (socket.locator() != null) {
            byLocator.computeIfAbsent(socket.locator(), l -> new ArrayList <> ()).add(entry);
        } else {
            byBone.computeIfAbsent(socket.bone(), b -> new ArrayList <> ()).add(entry);
        }
        return this;
    }

    @Override
    public void preRender(AzRendererPipelineContext<K, T> context) {}

    @Override
    public void render(AzRendererPipelineContext<K, T> context) {}

    @Override
    public void renderForBone(AzRendererPipelineContext<K, T> context, AzBone bone) {
        boolean drew = false;
        // Attachments keyed to this bone's name are drawn at the bone pivot plus the socket
        // offset.
        var boneMounts = byBone.get(bone.getName());
        if (boneMounts != null) {
            for (Entry < T > mount: boneMounts)
                renderAt(context, bone, null, mount);
            drew = true;
        }
        // Skipping the scan when either map is empty avoids walking locators on every bone when no
        // locator sockets exist.
        if (!byLocator.isEmpty() && !bone.getLocators().isEmpty()) {
            for (AzBoneLocator locator: bone.getLocators().values()) {
                var locatorMounts = byLocator.get(locator.name());
                if (locatorMounts == null)
                    continue;
                for (Entry < T > mount: locatorMounts)
                    renderAt(context, bone, locator, mount);
                // The flag is set only when some mount was drawn, so bones without attachments
                // never pay for a buffer lookup.
                drew = true;
            }
        }
        // attachments may switch buffers, so restore the model's vertex consumer
        if (drew)
            context.setVertexConsumer(context.multiBufferSource().getBuffer(context.renderType()));
    }

    private void renderAt(AzRendererPipelineContext<K, T> context, AzBone bone, @Nullable AzBoneLocator locator, Entry < T > entry) {
        PoseStack poseStack = context.poseStack();
        AzBoneSocket socket = entry.socket();
        poseStack.pushPose();
        // The try block keeps the stack balanced even if an attachment throws, so later bones
        // still render at the right place.
        try {
            // Pivots are in model units; dividing by 16 turns them into blocks before the offsets
            // are added.
            poseStack.translate(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f);
            // placement
            if (locator != null)
                place(poseStack, locator.offsetX() + socket.offsetX(), locator.offsetY() + socket.offsetY(), locator.offsetZ() + socket.offsetZ());
            else
                place(poseStack, socket.offsetX(), socket.offsetY(), socket.offsetZ());
            // angle
            if (locator != null)
                rotate(poseStack, locator.rotationX(), locator.rotationY(), locator.rotationZ());
            // The socket rotation is applied after the locator's, so it is relative to the
            // locator's frame.
            rotate(poseStack, socket.rotationX(), socket.rotationY(), socket.rotationZ());
            entry.attachment().render(context, bone);
        } finally {
            poseStack.popPose();
        }
    }

    // offsets are in model units (1/16 of a block), with X mirrored
    private static void place(PoseStack poseStack, float offsetX, float offsetY, float offsetZ) {
        // A zero offset skips the translate; X is negated, so an offset of (8, 0, 0) moves -0.5
        // blocks on X.
        if (offsetX != 0f || offsetY != 0f || offsetZ != 0f)
            poseStack.translate(-offsetX / 16f, offsetY / 16f, offsetZ / 16f);
    }

    // rotation is similar to bone
    private static void rotate(PoseStack poseStack, float rotationX, float rotationY, float rotationZ) {
        // The order Z, then Y, then X, with Y and X negated, has to match socketRotation so
        // rendered and resolved poses agree.
        if (rotationZ != 0f)
            poseStack.mulPose(Axis.ZP.rotationDegrees(rotationZ));
        if (rotationY != 0f)
            poseStack.mulPose(Axis.YP.rotationDegrees(-rotationY));
        if (rotationX != 0f)
            poseStack.mulPose(Axis.XP.rotationDegrees(-rotationX));
    }

    private record Entry<T>(AzBoneSocket socket, AzAttachment<T> attachment) {}
}
