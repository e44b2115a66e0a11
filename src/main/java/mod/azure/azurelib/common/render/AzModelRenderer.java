package mod.azure.azurelib.common.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import mod.azure.azurelib.common.cache.object.GeoCube;
import mod.azure.azurelib.common.cache.object.GeoMesh;
import mod.azure.azurelib.common.cache.object.GeoQuad;
import mod.azure.azurelib.common.cache.object.GeoVertex;
import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.render.layer.AzRenderLayer;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Walks a model's bones with the pose stack, shared by the entity and item renderers.
 */
public final class AzModelRenderer {

    private AzModelRenderer() {
        throw new UnsupportedOperationException();
    }

    /**
     * Poses every bone: to its pivot, rotate Z then Y then X, scale; stores the local-space matrix of tracked bones
     * (relative to {@code origin}); back from the pivot; then, when there is a context, draws the bone's cubes and
     * meshes and runs each layer's {@code renderForBone}. Hidden bones are not drawn, nor the children of hidden
     * bones that hide them.
     *
     * @param origin the inverse of the pose that local-space matrices are relative to
     */
    public static <K, T> void renderBones(AzBakedModel model, PoseStack poseStack, Matrix4f origin,
            @Nullable AzRendererPipelineContext<K, T> context, List<AzRenderLayer<K, T>> layers) {
        for (AzBone bone : model.getTopLevelBones()) {
            renderBone(bone, poseStack, origin, context, layers, true);
        }
    }

    private static <K, T> void renderBone(AzBone bone, PoseStack poseStack, Matrix4f origin,
            @Nullable AzRendererPipelineContext<K, T> context, List<AzRenderLayer<K, T>> layers, boolean visible) {
        poseStack.pushPose();
        // Pivots are in model pixels, 16 to a block. For example, a pivot of 8 sits half a block
        // from the origin.
        poseStack.translate(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f);
        // The rotations are multiplied Z, then Y, then X, so vertices turn about X first, then Y,
        // then Z. Reordering these calls changes every posed bone.
        poseStack.mulPose(Axis.ZP.rotation(bone.getRotation().z()));
        poseStack.mulPose(Axis.YP.rotation(bone.getRotation().y()));
        poseStack.mulPose(Axis.XP.rotation(bone.getRotation().x()));
        poseStack.scale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        // The matrix is taken after rotation and scale but before the pivot is undone, so it maps
        // offsets from the pivot. It is stored even for hidden bones and without a context.
        if (bone.isTrackingMatrices()) {
            bone.setLocalSpaceMatrix(new Matrix4f(origin).mul(poseStack.last().pose()));
        }
        poseStack.translate(-bone.getPivotX() / 16f, -bone.getPivotY() / 16f, -bone.getPivotZ() / 16f);
        // Hidden bones are still posed, so their children inherit the transform.
        boolean drawn = visible && !bone.isHidden();
        if (context != null && drawn) {
            drawGeometry(bone, poseStack.last(), context);
            for (AzRenderLayer<K, T> layer : layers) {
                layer.renderForBone(context, bone);
            }
        }
        // A hidden bone that does not hide its children still lets them draw. Once visible is
        // false, it stays false for the whole subtree.
        boolean childrenVisible = visible && !(bone.isHidden() && bone.isHidingChildren());
        for (AzBone child : bone.getChildren()) {
            renderBone(child, poseStack, origin, context, layers, childrenVisible);
        }
        // Popping restores the parent's pose, so each sibling starts from the same transform.
        poseStack.popPose();
    }

    private static void drawGeometry(AzBone bone, PoseStack.Pose pose, AzRendererPipelineContext<?, ?> context) {
        Vector3f scratch = new Vector3f();
        for (GeoCube cube : bone.getCubes()) {
            for (GeoQuad quad : cube.quads()) {
                // Cube faces can be null, and those faces are skipped.
                if (quad == null) continue;
                for (GeoVertex vertex : quad.vertices()) {
                    scratch.set(vertex.position());
                    // Skipping the identity transform avoids a matrix multiply on every vertex.
                    if (!cube.transform().identity()) cube.transform().pose().transformPosition(scratch);
                    context.vertexConsumer().addVertex(pose, scratch.x, scratch.y, scratch.z);
                }
            }
        }
        for (GeoMesh mesh : bone.getMeshes()) {
            // Positions are flat x, y, z triples, so each step of 3 emits one vertex.
            for (int component = 0; component < mesh.positionComponentCount(); component += 3) {
                context.vertexConsumer().addVertex(pose, mesh.position(component), mesh.position(component + 1), mesh.position(component + 2));
            }
        }
    }
}
