package mod.azure.azurelib.common.hitbox;

/**
 * What a hitbox is for.
 */
public enum AzHitboxRole {
    /** Takes hits and blocks projectiles. */
    COMBAT,
    /** Can be used (right-clicked) by players. */
    INTERACT,
    /** Never hit; an origin for sockets on the server. */
    ANCHOR;

    /**
     * Whether picking and view raycasts can land on boxes of this role.
     */
    public boolean isPickable() {
        // Only anchors are excluded, so every other role is pickable, including any role added
        // later.
        return this != ANCHOR;
    }
}
