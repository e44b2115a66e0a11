package mod.azure.azurelib.common.animation.molang.functions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mod.azure.azurelib.common.animation.molang.AzMolangQueryContext;
import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.molang.MolangQueryContext;
import mod.azure.azurelib.core.molang.functions.query.ContextQueryFunction;
import mod.azure.azurelib.core.molang.runtime.MolangSlot;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Base for the Az {@code query.*} functions that read the animatable's state.
 * They only evaluate against an {@link AzMolangQueryContext} (any other context
 * yields 0) and share decoding of item-slot and item-tag arguments
 * ({@code equipped_item_all_tags('main_hand', '#tag')}).
 */
public abstract class AzQueryFunction extends ContextQueryFunction {

    /**
     * One slot reused by every slotArg call on this instance; it is cleared right after its string
     * and number are read.
     */
    private final MolangSlot scratch = new MolangSlot();
    /**
     * Keyed by the raw argument text, so "#a:b" and "a:b" are separate entries. An unparseable tag
     * maps to null, which computeIfAbsent does not store, so it is parsed again on every call.
     */
    private final Map<String, TagKey<Item>> tagCache = new HashMap<>();

    protected AzQueryFunction(IValue[] values, String functionName) throws Exception {
        super(values, functionName);
    }

    @Override
    protected final double evaluate(MolangQueryContext context) {
        // Any other context gives 0 instead of throwing, so these functions read as 0 wherever no
        // Az animatable is present.
        return context instanceof AzMolangQueryContext az ? evaluate(az) : 0D;
    }

    /** Evaluate against the concrete animatable. */
    protected abstract double evaluate(AzMolangQueryContext context);

    /**
     * Decode an {@code equipped_item_*} slot argument. Accepts slot names
     * ({@code 'main_hand'}), {@code slot.weapon.*} / {@code slot.armor.*}
     * identifiers, or a numeric argument (1 = offhand, anything else = main hand).
     * A missing argument gives {@code fallback}; an unknown name gives null.
     */
    @Nullable
    protected EquipmentSlot slotArg(int i, @Nullable EquipmentSlot fallback) {
        if (i >= this.args.length) {
            return fallback;
        }
        // Both views are copied out before clear(), which resets them.
        this.argInto(i, this.scratch);
        final String name = this.scratch.string();
        final double number = this.scratch.number();
        this.scratch.clear();
        // A null string means the argument was numeric. The cast truncates, so 1.9 gives the
        // offhand and 0.5 or -0.5 give the main hand.
        if (name == null) {
            // Numeric slot arguments: 1 = offhand, otherwise main hand.
            return (int) number == 1 ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;
        }
        // Locale.ROOT keeps case folding independent of the default locale. Under a Turkish locale
        // "MAIN_HAND" would otherwise not lower-case to "main_hand".
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "main_hand", "mainhand", "slot.weapon.mainhand" -> EquipmentSlot.MAINHAND;
            case "off_hand", "offhand", "slot.weapon.offhand" -> EquipmentSlot.OFFHAND;
            case "slot.armor.head", "head" -> EquipmentSlot.HEAD;
            case "slot.armor.chest", "chest" -> EquipmentSlot.CHEST;
            case "slot.armor.legs", "legs" -> EquipmentSlot.LEGS;
            case "slot.armor.feet", "feet" -> EquipmentSlot.FEET;
            case "slot.armor.body", "body" -> EquipmentSlot.BODY;
            // A null slot reaches itemIn as an empty stack, so callers answer 0 for unknown names.
            default -> null;
        };
    }

    /** The item in {@code slot} on the animatable, or empty when it has no equipment. */
    protected static ItemStack itemIn(AzMolangQueryContext context, @Nullable EquipmentSlot slot) {
        final LivingEntity living = context.livingEntity();
        // Never null: a missing living entity or a null slot both give ItemStack.EMPTY.
        return living != null && slot != null ? living.getItemBySlot(slot) : ItemStack.EMPTY;
    }

    /** Whether {@code stack} is the item with resource location {@code id}. */
    protected static boolean isItemNamed(ItemStack stack, @Nullable String id) {
        if (stack.isEmpty() || id == null) {
            return false;
        }
        // tryParse returns null on malformed ids instead of throwing. A bare "stick" gets the
        // "minecraft" namespace.
        final ResourceLocation key = ResourceLocation.tryParse(id);
        return key != null && key.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    /** Whether {@code stack} carries the item tag {@code #id} (a leading # is optional). */
    protected boolean hasItemTag(ItemStack stack, @Nullable String tag) {
        if (stack.isEmpty() || tag == null) {
            return false;
        }
        final TagKey<Item> key = this.tagCache.computeIfAbsent(tag, name -> {
            // Only one leading '#' is removed.
            final String withoutHash = name.startsWith("#") ? name.substring(1) : name;
            final ResourceLocation loc = ResourceLocation.tryParse(withoutHash);
            return loc == null ? null : TagKey.create(Registries.ITEM, loc);
        });
        return key != null && stack.is(key);
    }
}
