package app;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Runs a test class with the program loaded as MicroEmulator loads a MIDlet: by its MIDletClassLoader,
 * which rewrites each Class.getResourceAsStream to look in the MIDlet's own class path.
 */
public final class HostRunner extends BlockJUnit4ClassRunner {
    public HostRunner(Class<?> test) throws Exception {
        // JUnit runs the class as the MIDlet loader loaded it, so the test and the program share
        // that loader's statics.
        super(load(test));
    }

    private static Class<?> load(Class<?> test) throws Exception {
        MIDletClassLoader loader = new MIDletClassLoader(HostRunner.class.getClassLoader()) {
            public boolean classLoadByParent(String name) {
                // the program, its stand-in server and the tests; JUnit, the JDK and the host stay the parent's
                return !name.matches("(app|unnamed|lib|server)\\..*");
            }
        };
        MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
        config.setDelegationType("relaxed"); // classes and resources are looked up on the test's class path
        loader.configure(config, false);
        // This is set before the test class loads, so rewritten resource lookups go through this
        // same loader.
        MIDletResourceLoader.classLoader = loader;
        // Loading the test by name makes every program class it names load through this loader
        // too.
        return loader.loadClass(test.getName());
    }
}
