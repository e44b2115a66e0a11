/*
 * Tests the equipped-item and name query functions against a mob holding a blade in its main hand
 * and a stick in its off hand. Each test instance spawns its own mob and, on construction, makes
 * an AzMolangQueryContext for that mob current, so the functions evaluate against it until the
 * scope closes. Closing that scope, or entering a plain context, makes each function give 0 or an
 * empty name. args() builds the arguments, turning strings into object values and numbers into
 * plain values.
 */
package mod.azure.azurelib.common.animation.molang.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import mod.azure.azurelib.TestWorld;
import mod.azure.azurelib.common.animation.molang.AzMolangQueryContext;
import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.molang.MolangQueryContext;
import mod.azure.azurelib.core.molang.runtime.MolangObjectValue;
import mod.azure.azurelib.core.molang.runtime.MolangSlot;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AzQueryFunctionsTest {

    /**
     * STICK sits in the minecraft namespace and BLADE in test, which the name queries below tell
     * apart.
     */
    private static final Item STICK = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace("stick"), new Item(new Item.Properties()));
    private static final Item BLADE = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("test", "blade"), new Item(new Item.Properties()));

    static {
        // BLADE carries test:sharp and test:metal, STICK only test:wood.
        BuiltInRegistries.ITEM.bindTag(tag("sharp"), BLADE);
        BuiltInRegistries.ITEM.bindTag(tag("metal"), BLADE);
        BuiltInRegistries.ITEM.bindTag(tag("wood"), STICK);
    }

    private final TestWorld.TestMob mob = TestWorld.spawn(new ServerLevel());
    /**
     * JUnit makes a new instance per test method by default, so each test gets a fresh mob and its
     * own entered scope, which leave() closes.
     */
    private final MolangQueryContext.Scope scope = new AzMolangQueryContext(mob).enter();

    AzQueryFunctionsTest() {
        mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(BLADE));
        mob.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(STICK));
    }

    @AfterEach
    void leave() {
        // For tests that already closed the scope, this closes it again, which sets the context
        // saved at entry once more.
        scope.close();
    }

    private static TagKey<Item> tag(String path) {
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("test", path));
    }

    /**
     * A string becomes an object value that writes the string into the slot, which stringArg reads
     * back. Anything else must be a Number and becomes a plain value.
     */
    private static IValue[] args(Object... values) {
        IValue[] args = new IValue[values.length];
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            args[i] = value instanceof String string ? (MolangObjectValue) out -> out.setObject(string) : () -> ((Number) value).doubleValue();
        }
        return args;
    }

    /**
     * Evaluates the name query as an object into a slot and returns the slot's string, or null
     * when none was written.
     */
    private static String itemName(Object hand) throws Exception {
        MolangSlot out = new MolangSlot();
        new GetEquippedItemName(args(hand), "get_equipped_item_name").evaluate(out);
        return out.string();
    }

    @Test
    void equippedItemTags() throws Exception {
        // A tag may be written with or without a leading #. all-tags needs every listed tag, so
        // the blade fails once wood is required.
        assertEquals(1, new EquippedItemAllTags(args("main_hand", "#test:sharp", "test:metal"), "equipped_item_all_tags").get());
        assertEquals(0, new EquippedItemAllTags(args("main_hand", "#test:sharp", "test:wood"), "equipped_item_all_tags").get());
        // slot.weapon.mainhand names the main hand like main_hand does; any-tag passes on metal
        // even though wood misses.
        assertEquals(1, new EquippedItemAnyTag(args("slot.weapon.mainhand", "test:wood", "#test:metal"), "equipped_item_any_tag").get());
        assertEquals(0, new EquippedItemAnyTag(args("main_hand", "test:wood"), "equipped_item_any_tag").get());
        // An unknown slot name gives 0, the number 1 selects the off hand whose stick is wood, and
        // the head, with nothing equipped there, gives 0.
        assertEquals(0, new EquippedItemAnyTag(args("tail", "test:metal"), "equipped_item_any_tag").get());
        assertEquals(1, new EquippedItemAnyTag(args(1, "test:wood"), "equipped_item_any_tag").get());
        assertEquals(0, new EquippedItemAnyTag(args("head", "test:wood"), "equipped_item_any_tag").get());
    }

    @Test
    void equippedItemName() throws Exception {
        // Names come back as the item id's path without its namespace: blade and stick.
        assertEquals("blade", itemName(0));
        assertEquals("stick", itemName(1));
        mob.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        // An empty hand gives the empty string, and reading the query as a number gives 0.
        assertEquals("", itemName(0));
        assertEquals(0, new GetEquippedItemName(args(0), "get_equipped_item_name").get());
        // With no context current, the name is empty even though the off hand still holds the
        // stick.
        scope.close();
        assertEquals("", itemName(1));
    }

    @Test
    void itemAndEntityNames() throws Exception {
        // The bare name stick matches the off hand's minecraft:stick, and so does the full id,
        // while test:stick does not.
        assertEquals(1, new IsItemNameAny(args("off_hand", 0, "test:blade", "stick"), "is_item_name_any").get());
        assertEquals(1, new IsItemNameAny(args("off_hand", 0, "minecraft:stick"), "is_item_name_any").get());
        assertEquals(0, new IsItemNameAny(args("off_hand", 0, "test:stick"), "is_item_name_any").get());
        mob.setCustomName(Component.literal("Bob"));
        // The custom name must match exactly, so bob does not match Bob.
        assertEquals(1, new IsNameAny(args("Alice", "Bob"), "is_name_any").get());
        assertEquals(0, new IsNameAny(args("bob"), "is_name_any").get());
    }

    @Test
    void tooFewArgumentsAreRefusedAndOutsideAnAzContextEachGivesZero() throws Exception {
        // IsItemNameAny needs at least three arguments and EquippedItemAllTags two; with fewer,
        // the constructor throws.
        assertThrows(Exception.class, () -> new IsItemNameAny(args("main_hand", 0), "is_item_name_any"));
        assertThrows(Exception.class, () -> new EquippedItemAllTags(args("main_hand"), "equipped_item_all_tags"));
        // Each of these gives 1 for the mob. IsNameAny matches test_mob, the name given to the
        // mob's type, because the mob has no custom name.
        IValue[] functions = {
                new EquippedItemAllTags(args("main_hand", "test:sharp"), "equipped_item_all_tags"),
                new EquippedItemAnyTag(args("main_hand", "test:sharp"), "equipped_item_any_tag"),
                new IsItemNameAny(args("main_hand", 0, "test:blade"), "is_item_name_any"),
                new IsNameAny(args("test_mob"), "is_name_any")};
        for (IValue function : functions) {
            assertEquals(1, function.get());
        }
        // Under a plain MolangQueryContext every function gives 0; closing it brings the mob's
        // context back.
        try (MolangQueryContext.Scope plain = new MolangQueryContext().enter()) {
            for (IValue function : functions) {
                assertEquals(0, function.get());
            }
        }
        // With the mob's scope closed, no context is current, and each function again gives 0.
        scope.close();
        for (IValue function : functions) {
            assertEquals(0, function.get());
        }
    }
}
