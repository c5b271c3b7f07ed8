package com.samsung.avrcp;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric loads android.os.Debug from android-all, which lacks the platform's isProductShip();
 * this runner leaves that class to the class path, where the stand-in in stubs/ lies.
 */
public class PlatformRunner extends RobolectricTestRunner {

	public PlatformRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("android.os.Debug")
				.build();
	}
}
