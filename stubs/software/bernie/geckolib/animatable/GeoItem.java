// Stand-in for GeckoLib's GeoItem: an item that GeckoLib renders, and what supplies its renderers.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public interface GeoItem {

    GeoRenderProvider getRenderProvider();
}
