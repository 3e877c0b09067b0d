package com.cytaria.step.quick;

import org.robolectric.RuntimeEnvironment;

import com.cytaria.step.quick.app.MApplication;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class CoreTest extends AppTestBase {
    @Test
    public void applicationStarts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MApplication);
    }
}
