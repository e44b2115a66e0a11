package mod.azure.azurelib.common.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mod.azure.azurelib.common.cache.object.GeoCube;
import mod.azure.azurelib.common.cache.object.GeoMesh;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * One bone of a baked model: its pivot (model pixels), its rotation (radians, current and bind), scale and
 * visibility, its geometry and locators, and the local-space matrix the renderer stores while the bone is
 * tracked.
 */
public class AzBone {

    private final String name;
    /**
     * This is set only by addChild. It stays null for top-level bones.
     */
    @Nullable
    private AzBone parent;
    private final List<AzBone> children = new ArrayList<>();
    private final float pivotX;
    private final float pivotY;
    private final float pivotZ;
    /**
     * Both vectors are copies of the argument, so later changes to the caller's vector never move
     * the bone. rotation starts equal to the bind rotation, and it is what the renderer reads.
     */
    private final Vector3f bindRotation;
    private final Vector3f rotation;
    /**
     * A scale of 1 on every axis leaves the bone's geometry unscaled.
     */
    private float scaleX = 1;
    private float scaleY = 1;
    private float scaleZ = 1;
    private boolean hidden;
    private boolean hidingChildren;
    private boolean lodHidden;
    private boolean trackingMatrices;
    /**
     * The bone owns this matrix. It stays identity until a render of a tracked bone stores one.
     */
    private final Matrix4f localSpaceMatrix = new Matrix4f();
    private final List<GeoCube> cubes;
    private final List<GeoMesh> meshes;
    private final Map<String, AzBoneLocator> locators = new LinkedHashMap<>();

    /**
     * A bone with its pivot (model pixels), bind rotation (radians) and geometry.
     */
    public AzBone(String name, float pivotX, float pivotY, float pivotZ, Vector3fc bindRotation,
            List<GeoCube> cubes, List<GeoMesh> meshes, List<AzBoneLocator> locators) {
        this.name = name;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.bindRotation = new Vector3f(bindRotation);
        this.rotation = new Vector3f(bindRotation);
        this.cubes = List.copyOf(cubes);
        this.meshes = List.copyOf(meshes);
        // When locator names repeat, the last locator in the list wins.
        locators.forEach(locator -> this.locators.put(locator.name(), locator));
    }

    /** Adds a child bone and returns this bone. */
    public AzBone addChild(AzBone child) {
        child.parent = this;
        // Children keep insertion order, and that is the order they are rendered in.
        children.add(child);
        return this;
    }

    /** The bone's name. */
    public String getName() {
        return name;
    }

    /** The parent bone, or null for a top-level bone. */
    @Nullable
    public AzBone getParent() {
        return parent;
    }

    /** The child bones. */
    public List<AzBone> getChildren() {
        // This is a read-only view that still shows children added later.
        return Collections.unmodifiableList(children);
    }

    /** The pivot's X, in model pixels. */
    public float getPivotX() {
        return pivotX;
    }

    /** The pivot's Y, in model pixels. */
    public float getPivotY() {
        return pivotY;
    }

    /** The pivot's Z, in model pixels. */
    public float getPivotZ() {
        return pivotZ;
    }

    /** The current rotation, radians. */
    public Vector3fc getRotation() {
        // The live vector comes back behind a read-only type. It changes with setRotation, so copy
        // it to keep a value.
        return rotation;
    }

    /** The rotation the bone was baked with, radians. */
    public Vector3fc getBindRotation() {
        return bindRotation;
    }

    /** Sets the current rotation, radians. */
    public void setRotation(float x, float y, float z) {
        rotation.set(x, y, z);
    }

    /** The scale on X. */
    public float getScaleX() {
        return scaleX;
    }

    /** The scale on Y. */
    public float getScaleY() {
        return scaleY;
    }

    /** The scale on Z. */
    public float getScaleZ() {
        return scaleZ;
    }

    /** Sets the scale. */
    public void setScale(float x, float y, float z) {
        this.scaleX = x;
        this.scaleY = y;
        this.scaleZ = z;
    }

    /** Whether the bone's own geometry is hidden. */
    public boolean isHidden() {
        return hidden;
    }

    /** Hides or shows the bone's own geometry. */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** Whether hiding this bone also hides its children. */
    public boolean isHidingChildren() {
        return hidingChildren;
    }

    /** Sets whether hiding this bone also hides its children. */
    public void setHidingChildren(boolean hidingChildren) {
        this.hidingChildren = hidingChildren;
    }

    /** Whether the bone is hidden by level-of-detail culling rather than by the model. */
    public boolean getLodHidden() {
        return lodHidden;
    }

    /** Marks the bone's hiding as level-of-detail culling. */
    public void setLodHidden(boolean lodHidden) {
        this.lodHidden = lodHidden;
    }

    /** Whether the renderer stores this bone's local-space matrix. */
    public boolean isTrackingMatrices() {
        return trackingMatrices;
    }

    /** Asks the renderer to store this bone's local-space matrix from the next render on. */
    public void setTrackingMatrices(boolean trackingMatrices) {
        this.trackingMatrices = trackingMatrices;
    }

    /**
     * The last stored local-space matrix: maps a point relative to the pivot (blocks) to entity-relative space
     * (origin at the entity position, world axes, turned by the render yaw and scaled).
     */
    public Matrix4f getLocalSpaceMatrix() {
        // This returns the live matrix, not a copy. The next tracked render overwrites it in
        // place.
        return localSpaceMatrix;
    }

    /** Stores the local-space matrix. */
    public void setLocalSpaceMatrix(Matrix4f matrix) {
        // The values are copied in, so the caller may reuse or change its matrix afterwards.
        localSpaceMatrix.set(matrix);
    }

    /** The bone's cubes. */
    public List<GeoCube> getCubes() {
        return cubes;
    }

    /** The bone's meshes. */
    public List<GeoMesh> getMeshes() {
        return meshes;
    }

    /** The bone's locators by name. */
    public Map<String, AzBoneLocator> getLocators() {
        // The live map comes back without a read-only wrapper, so changes to it change the bone's
        // locators.
        return locators;
    }
}
