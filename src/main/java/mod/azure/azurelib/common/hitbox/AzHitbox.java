package mod.azure.azurelib.common.hitbox;

import java.util.Objects;
import java.util.Set;

/**
 * One authored hitbox: the bone it follows, its role, damage multiplier and tags, and how its box is fitted
 * (to the bone's cubes, or an authored size; offset and inflate in model pixels).
 */
public final class AzHitbox {

    /**
     * All fields are final, so a built hitbox never changes.
     */
    private final String name;
    private final String bone;
    private final AzHitboxRole role;
    private final float damageMultiplier;
    private final Set<String> tags;
    private final boolean fitsCubes;
    private final float sizeX;
    private final float sizeY;
    private final float sizeZ;
    private final float offsetX;
    private final float offsetY;
    private final float offsetZ;
    private final float inflate;
    private final boolean anchorAtPivot;

    private AzHitbox(Builder builder) {
        this.name = builder.name;
        this.bone = builder.bone;
        this.role = builder.role;
        this.damageMultiplier = builder.damageMultiplier;
        // Copied, so the builder's set is not shared.
        this.tags = Set.copyOf(builder.tags);
        this.fitsCubes = builder.fitsCubes;
        this.sizeX = builder.sizeX;
        this.sizeY = builder.sizeY;
        this.sizeZ = builder.sizeZ;
        this.offsetX = builder.offsetX;
        this.offsetY = builder.offsetY;
        this.offsetZ = builder.offsetZ;
        this.inflate = builder.inflate;
        this.anchorAtPivot = builder.anchorAtPivot;
    }

    /**
     * A builder for a hitbox named after its bone.
     */
    public static Builder builder(String bone) {
        // The name and bone are the same string.
        return new Builder(bone, bone);
    }

    /**
     * A builder for a hitbox with its own name on a bone.
     */
    public static Builder builder(String name, String bone) {
        return new Builder(name, bone);
    }

    /** The name, unique within a set. */
    public String name() {
        return name;
    }

    /** The bone the box follows. */
    public String bone() {
        return bone;
    }

    /** The role (COMBAT unless set). */
    public AzHitboxRole role() {
        return role;
    }

    /** The factor applied to damage on this box (1 unless set). */
    public float damageMultiplier() {
        return damageMultiplier;
    }

    /** Whether the box carries the tag. */
    public boolean hasTag(String tag) {
        return tags.contains(tag);
    }

    /** Whether picking and view raycasts can land on the box. */
    public boolean isPickable() {
        return role.isPickable();
    }

    /** Whether the box stops projectiles (COMBAT boxes only). */
    public boolean blocksProjectiles() {
        // INTERACT and ANCHOR boxes let projectiles through.
        return role == AzHitboxRole.COMBAT;
    }

    /** Whether the box is fitted to the bone's cubes and meshes, which it is until a size is given. */
    public boolean fitsCubes() {
        // When this is true, the size fields stay at zero.
        return fitsCubes;
    }

    /** The authored full extent on X, in model pixels. */
    public float sizeX() {
        // The half extent is size / 2 plus inflate. A size of 4 with inflate 1 gives a half extent
        // of 3, so the box is 6 across.
        return sizeX;
    }

    /** The authored full extent on Y, in model pixels. */
    public float sizeY() {
        return sizeY;
    }

    /** The authored full extent on Z, in model pixels. */
    public float sizeZ() {
        return sizeZ;
    }

    /** The offset on X, in model pixels. */
    public float offsetX() {
        return offsetX;
    }

    /** The offset on Y, in model pixels. */
    public float offsetY() {
        return offsetY;
    }

    /** The offset on Z, in model pixels. */
    public float offsetZ() {
        return offsetZ;
    }

    /** What is added to each half extent, in model pixels. */
    public float inflate() {
        // This adds to both sides, so the full extent grows by twice this.
        return inflate;
    }

    /** Whether the box is centred on the bone's pivot rather than on its geometry. */
    public boolean anchorAtPivot() {
        return anchorAtPivot;
    }

    /**
     * Collects a hitbox's settings.
     */
    public static final class Builder {

        private final String name;
        private final String bone;
        /**
         * Defaults: COMBAT role, multiplier 1, no tags, fitted to cubes, no offset or inflate,
         * centred on the geometry.
         */
        private AzHitboxRole role = AzHitboxRole.COMBAT;
        private float damageMultiplier = 1.0F;
        private Set<String> tags = Set.of();
        private boolean fitsCubes = true;
        private float sizeX;
        private float sizeY;
        private float sizeZ;
        private float offsetX;
        private float offsetY;
        private float offsetZ;
        private float inflate;
        private boolean anchorAtPivot;

        private Builder(String name, String bone) {
            // A null name or bone fails here, at builder creation, not at build().
            this.name = Objects.requireNonNull(name, "name");
            this.bone = Objects.requireNonNull(bone, "bone");
        }

        /** Sets the role. */
        public Builder role(AzHitboxRole role) {
            this.role = Objects.requireNonNull(role, "role");
            return this;
        }

        /** Sets the damage multiplier. */
        public Builder damageMultiplier(float multiplier) {
            // There is no range check. 0 removes the damage; the head's 2 turns 4 into 8.
            this.damageMultiplier = multiplier;
            return this;
        }

        /** Sets the tags. */
        public Builder tags(String... tags) {
            // Replaces earlier tags instead of adding to them. Set.of throws on a duplicate or
            // null tag.
            this.tags = Set.of(tags);
            return this;
        }

        /** Gives the box an authored size (full extents, model pixels) instead of fitting the bone's cubes. */
        public Builder size(float x, float y, float z) {
            // Turns cube fitting off for good; a later call only overwrites the size.
            this.fitsCubes = false;
            this.sizeX = x;
            this.sizeY = y;
            this.sizeZ = z;
            return this;
        }

        /** Moves the box, in model pixels. */
        public Builder offset(float x, float y, float z) {
            // Replaces an earlier offset instead of adding to it.
            this.offsetX = x;
            this.offsetY = y;
            this.offsetZ = z;
            return this;
        }

        /** Grows (or, negative, shrinks) each half extent, in model pixels. */
        public Builder inflate(float pixels) {
            this.inflate = pixels;
            return this;
        }

        /** Centres the box on the bone's pivot instead of its geometry. */
        public Builder anchorAtPivot() {
            // A one-way flag; there is no setter to turn it off.
            this.anchorAtPivot = true;
            return this;
        }

        /** The hitbox. */
        public AzHitbox build() {
            // Fields are copied out, so the same builder can build further boxes without changing
            // this one.
            return new AzHitbox(this);
        }
    }
}
