/*
 * Declares two static native methods that each take a class; their bodies come from native code,
 * not Java.
 */
package zalnelia.hidden;

import java.lang.invoke.LambdaForm$Hidden;

import jdk.internal.vm.annotation.Hidden;

public class Hidden0 {
    // Native static-initializer hooks, hidden from stack traces.
    @LambdaForm$Hidden
    @Hidden
    public static native void special_clinit_0_00 (Class<?> clazz);

    /**
     * Calling either method before its native implementation is linked throws
     * UnsatisfiedLinkError.
     */
    @LambdaForm$Hidden
    @Hidden
    public static native void special_clinit_1_20 (Class<?> clazz);
}
