// The stand-in's Mixin launcher (no game class): a Java agent that boots the real Mixin runtime with
// the mixin configs named in the running loader's metadata and applies them to classes as they load.
package org.ixlafen.standin.mixin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import net.neoforged.fml.loading.StandInLoader;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class StandInMixinAgent {
    private StandInMixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws ReflectiveOperationException {
        MixinBootstrap.init();
        // One loader runs: NeoForge where its metadata is on the class path, else Fabric.
        java.util.List<String> configs = StandInLoader.mixinConfigs();
        if (configs.isEmpty()) configs = org.ixlafen.standin.fabric.StandInFabricLoader.mixinConfigs();
        for (String config : configs) Mixins.addConfiguration(config);
        // gotoPhase is not public in Mixin, so it is reached by reflection to step through INIT
        // into DEFAULT.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = StandInMixinService.transformerFactory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (className == null || redefined != null || className.startsWith("org/spongepowered/")) return null;
                String name = className.replace('/', '.');
                byte[] out = transformer.transformClassBytes(name, name, bytes);
                return out == bytes ? null : out;
            }
        });
    }
}
