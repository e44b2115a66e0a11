package mod.azure.azurelib.common.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * A model's bone tree, ready to render: the top-level bones and every bone by name.
 */
public class AzBakedModel {

    /**
     * This is random per instance, so two bakes never share an identity.
     */
    private final UUID modelUUID = UUID.randomUUID();
    private final List<AzBone> topLevelBones;
    private final Map<String, AzBone> bonesByName = new LinkedHashMap<>();

    /**
     * A model over its top-level bones (with their children already added).
     */
    public AzBakedModel(List<AzBone> topLevelBones) {
        // The list is copied, but the bone objects are shared. Children added to a bone after this
        // constructor runs are not in bonesByName.
        this.topLevelBones = List.copyOf(topLevelBones);
        topLevelBones.forEach(this::index);
    }

    private void index(AzBone bone) {
        // Where names repeat, a later bone in depth-first order replaces an earlier one here. Both
        // are still rendered through the tree.
        bonesByName.put(bone.getName(), bone);
        bone.getChildren().forEach(this::index);
    }

    /** The model's identity, which changes with each bake. */
    public UUID getModelUUID() {
        return modelUUID;
    }

    /** The bones without a parent, in render order. */
    public List<AzBone> getTopLevelBones() {
        return topLevelBones;
    }

    /** The named bone, or null. */
    @Nullable
    public AzBone getBoneOrNull(String name) {
        return bonesByName.get(name);
    }

    /** Every bone by name. */
    public Map<String, AzBone> getBonesByName() {
        return Collections.unmodifiableMap(bonesByName);
    }
}
