/* Plain stand-in for Fabric Loader's launch part (the loader side, not the real Fabric Loader): the
   class loader that passes the game, the stand-in and the mod through Mixin, as Fabric's Knot does. */
package standin.launch;

import java.io.IOException;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Defines the classes of the game, the stand-in and the mod itself, child-first, from the parent's
 * resources after Mixin has transformed them. Every other class, and every resource, comes from the
 * parent.
 */
public final class TransformingClassLoader extends ClassLoader {
    /** The packages this loader defines itself. */
    private static final String[] OWN_PACKAGES = {"net.minecraft.", "net.fabricmc.", "com.mojang.", "com.selrerix."};

    static {
        registerAsParallelCapable();
    }

    private final IMixinTransformer transformer;

    public TransformingClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("standin-transforming", parent);
        this.transformer = transformer;
    }

    /** Whether this loader defines the named class itself rather than asking the parent. */
    static boolean isOwn(String className) {
        for (String prefix : OWN_PACKAGES) {
            if (className.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isOwn(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                type = findClass(name);
            }
            if (resolve) {
                resolveClass(type);
            }
            return type;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (!isOwn(name)) {
            throw new ClassNotFoundException(name);
        }
        byte[] bytes;
        try {
            bytes = StandInMixinService.readClassBytes(getParent(), name);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        // With no bytes Mixin may still generate the class (e.g. an inner class of a mixin).
        bytes = transformer.transformClassBytes(name, name, bytes);
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }
}
