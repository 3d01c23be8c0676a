// Host stand-in: the Robolectric runner that plays the Android device for the tests and the start command.
// It keeps org.apache.http out of the sandbox (android-all carries stale copies of a few of its classes)
// and starts the replacement backend (stubs/java/backend) on this machine once per JVM.
package com.soldador.iwifi.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        BackendHost.ensureStarted();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // These packages load from the host class path, not the sandbox as under the stock runner,
        // so the backend's statics are shared with the tests.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.params.HttpConnectionParams")
                .doNotAcquirePackage("backend.")
                .build();
    }
}
