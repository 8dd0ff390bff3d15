/* Plain stand-in for Fabric Loader's launch part (the loader side, not the real Fabric Loader): the
   bootstrap Mixin runs before it creates the service. Named by the mixin.bootstrapService property. */
package standin.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class StandInMixinServiceBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getServiceClassName() {
        return StandInMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
        // Nothing to prepare: the launcher has set everything up before MixinBootstrap.init().
    }
}
