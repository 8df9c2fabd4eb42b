/*
 * Runs each test under Robolectric, after first switching React Native's native loading and
 * feature flags into their JVM modes inside the test sandbox.
 */
package ixdanor.app.com.ixdanor;

import com.facebook.react.internal.featureflags.ReactNativeFeatureFlags;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsLocalAccessor;
import com.facebook.soloader.SoLoader;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Robolectric, with React Native's native runtime (which cannot load on the JVM) put in the modes
 * React Native offers for that before Robolectric creates MainApplication: SoLoader loads no
 * library, and the feature flags are kept in Java instead of C++.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // The sandbox loads its own copies of SoLoader and the feature flags, so this class is
        // loaded again through the sandbox loader and called by reflection; a direct call would
        // set the outer copies that the tests never see.
        sandbox.getRobolectricClassLoader().loadClass(AppTestRunner.class.getName())
                .getMethod("useJvmRuntime").invoke(null);
        // The switch comes before super.beforeTest, which is where the application gets created.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    public static void useJvmRuntime() {
        SoLoader.setInTestMode();
        // Each accessor made by the provider keeps flag values in Java, so no flag read reaches
        // C++.
        ReactNativeFeatureFlags.INSTANCE.setAccessorProvider$ReactAndroid_release(ReactNativeFeatureFlagsLocalAccessor::new);
    }
}
